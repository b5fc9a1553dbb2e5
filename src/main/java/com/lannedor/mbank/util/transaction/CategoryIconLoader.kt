/*
 * Picasso callback that, once an earlier load into imageView succeeds, starts a second load of the
 * transaction's category image into that same view; a failed earlier load changes nothing.
 */
package com.lannedor.mbank.util.transaction

import android.content.Context
import android.widget.ImageView
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.squareup.picasso.Picasso
import unnamed.ConfirmationHeader
import com.squareup.picasso.Callback as ImageLoadCallback

class CategoryIconLoader(val mTransaction: TransactionHistory, val mObj: ConfirmationHeader, val context: Context, val imageView: ImageView) : ImageLoadCallback {
    override fun onSuccess() {
        val url = TransactionUtil.resolveImageUrl(mTransaction.getCategoryImageId())
        // No load when no URL resolves or it matches mObj.imageUrl(); otherwise mObj's placeholder
        // shows until the new image arrives.
        if (url.isNullOrEmpty() || url == mObj.imageUrl()) {
            return
        }
        val creator = Picasso.with(context).load(url)
        creator.placeholder(mObj.placeholderRes())
        creator.into(imageView)
    }

    override fun onError() {
    }
}
