// Stand-in for YImagePicker (com.ypx.imagepicker): not served by Maven Central. The picker's UI hooks are not rebuilt, so this declares nothing.
package com.ypx.imagepicker.presenter;

public interface IPickerPresenter {
}
