/*
 * Static helpers that load a color state list or a drawable for a resource id in a given context.
 * The private constructor prevents instances.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * 资源工具类
 * 封装资源获取相关的工具方法
 */
public final class ResourceUtils {
    
    private ResourceUtils() {
        // 禁止实例化
    }
    
    /**
     * 获取颜色状态列表
     */
    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        // Delegates to ContextCompat, which resolves the list in a way that works across Android
        // platform versions.
        return ContextCompat.getColorStateList(context, resId);
    }
    
    /**
     * 获取可绘制资源
     */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        // Goes through AppCompat's shared ResourceManagerInternal instance rather than
        // ContextCompat; the result is declared nullable.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
