package io.cloudx.adapter.mintegral
