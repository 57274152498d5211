/*
 * Defines an empty subclass of the JPush SDK's JCommonService that inherits all its behavior
 * unchanged.
 */
package com.jalvofen.panda.app.service

import cn.jpush.android.service.JCommonService

class JPushService:JCommonService(){

}
