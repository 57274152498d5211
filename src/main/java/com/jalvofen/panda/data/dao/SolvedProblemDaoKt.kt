package com.jalvofen.panda.data.dao
