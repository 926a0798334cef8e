// Stand-in for the nine-grid image library's adapter (com.selnotro.view.NineGridImageViewAdapter; no
// registry serves it): the app loads each image into the ImageView it is given.
package com.selnotro.view;

import android.content.Context;
import android.widget.ImageView;

public abstract class NineGridImageViewAdapter<T> {

    public abstract void onDisplayImage(Context context, ImageView imageView, T t);
}
