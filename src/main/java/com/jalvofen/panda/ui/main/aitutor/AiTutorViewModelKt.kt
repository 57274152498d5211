package com.jalvofen.panda.ui.main.aitutor
