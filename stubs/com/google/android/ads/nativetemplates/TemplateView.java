// Stand-in for the native ad templates, which no registry here serves (see README).
// It keeps the style and the ad that it is given and draws the style's background.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.view.View;
import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends View {
    private NativeTemplateStyle styles;
    private NativeAd nativeAd;

    public TemplateView(Context context) {
        super(context);
    }

    public NativeTemplateStyle getStyles() {
        return styles;
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        setBackground(styles.getMainBackgroundColor());
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Only stores the ad; the library's template fills its views from it.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
