/*
 * Empty class whose only role is carrying the data binding build-info annotation.
 */
package com.jalvofen.panda;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
