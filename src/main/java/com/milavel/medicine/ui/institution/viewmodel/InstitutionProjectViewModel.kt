/*
 * Loads a paged list of DrugBean items for the stored sharehid, optionally narrowed by a goods
 * type or a new-item flag. setGoodsTypeIdAndId stores the filter values, and request builds a
 * multipart form from them and from mPage, then calls getShops on the IO dispatcher. A first load
 * or refresh fills refreshData and searchCount, while a load-more call fills moreData.
 */
package com.milavel.medicine.ui.institution.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.DrugBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class InstitutionProjectViewModel : BaseListViewModel<DrugBean>() {

    private var mId: String = ""
    private var mGoodsTypeId: String = ""

    /**
     * 设置goodsTypeId 和 id
     * @param goodsTypeId "newGood" 新品推荐
     */
    fun setGoodsTypeIdAndId(goodsTypeId: String, id: String) {
        // The values are only stored and no reload starts here, so they take effect on the next
        // request.
        this.mGoodsTypeId = goodsTypeId
        this.mId = id
    }

    override fun request(isMore: Boolean) {
        // The form is built before the coroutine launches, so it holds mPage, mId and mGoodsTypeId
        // as they are at call time.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("page", mPage.toString())
            .addFormDataPart("sharehid", mId)
        // If the type is empty, neither field is sent. If it is "newGood", flag=1 is sent in its
        // place. Any other value is sent as goodsTypeId.
        if (mGoodsTypeId.isNotEmpty()) {
            if (mGoodsTypeId == "newGood") {
                builder.addFormDataPart("flag", "1")
            } else {
                builder.addFormDataPart("goodsTypeId", mGoodsTypeId)
            }
        }

        onLaunch(0) {
            val response: ApiResponse<List<DrugBean>> = withContext(Dispatchers.IO) {
                VRetrofit.service.getShops(builder.build())
            }

            execute(response, {
                if (isMore) {
                    moreData.value = response.data
                } else {
                    // 首次请求/刷新
                    refreshData.value = response.data
                    // 更新数量
                    searchCount.value = response.num
                    // 如果数据数量小于一页数量,说明没有数据了
                }
                // A full page is taken as 20 items, so fewer than 20, such as 7, mark the end of
                // the data.
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page advances only after success, so the next load-more call asks for the
                // following page.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
