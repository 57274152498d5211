package io.cloudx.sdk.internal.state
