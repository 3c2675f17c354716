package com.milavel.base.bean

/**
 * 空白页面列表数据
 *
 */
class EmptyBean
