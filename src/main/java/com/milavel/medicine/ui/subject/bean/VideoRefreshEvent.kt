package com.milavel.medicine.ui.subject.bean

/**
 * Tells the video detail screen to reload its detail (after the video was paid for, for example).
 */
class VideoRefreshEvent
