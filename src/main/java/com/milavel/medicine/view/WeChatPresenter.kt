package com.milavel.medicine.view

import com.ypx.imagepicker.presenter.IPickerPresenter

/**
 * The image picker's presenter (its UI hooks: image loading, titles and tips) handed to
 * ImagePicker.withMulti; the picker's defaults are kept.
 */
class WeChatPresenter : IPickerPresenter
