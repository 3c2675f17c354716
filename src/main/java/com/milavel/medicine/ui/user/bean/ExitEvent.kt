package com.milavel.medicine.ui.user.bean

/**
退出事件
 */
class ExitEvent {


}
