/*
 * Looks up resource ids by name at runtime, and reads a background resource id out of an ImageView
 * by reflection. Each getXxxId method asks the context's Resources for a name of one resource type
 * within the app's own package. getIdentifier returns 0 when no such resource exists, so callers
 * must treat 0 as "not found".
 */
package com.valderia.ui.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.lang.reflect.Field;

@Deprecated
public class ResUtil {
    public static int getLayoutId(Context context,String ResName) {
    	int resId=context.getResources().getIdentifier(ResName,"layout", context.getPackageName());
        return resId;
    }
    
    public static int getStringId(Context context,String ResName) {
    	int resId=context.getResources().getIdentifier(ResName,"string", context.getPackageName());
        return resId;
    }
    
    public static int getDimensId(Context context,String ResName) {
    	int resId=context.getResources().getIdentifier(ResName,"dimen", context.getPackageName());
        return resId;
    }
    
    
    public static int getDrawableId(Context context,String ResName) {
    	int resId=context.getResources().getIdentifier(ResName,"drawable", context.getPackageName());
        return resId;
    }
    
    public static int getStyleId(Context context,String ResName) {
    	int resId=context.getResources().getIdentifier(ResName,"style", context.getPackageName());
        return resId;
    }

    public static int getId(Context context,String ResName) {
    	int resId=context.getResources().getIdentifier(ResName,"id", context.getPackageName());
        return resId;
    }
    
    public static int getColorId(Context context,String ResName) {
    	int resId=context.getResources().getIdentifier(ResName,"color", context.getPackageName());
        return resId;
    }

    public static int getArrayId(Context context,String ResName) {
        int resId=context.getResources().getIdentifier(ResName,"array", context.getPackageName());
        return resId;
    }


    /**
     * Searches only the fields declared by the view's own runtime class, since getDeclaredFields
     * leaves out inherited ones. It looks for mBackgroundTintHelper, then reads that helper's
     * mBackgroundResId int. Returns 0 when either field is absent.
     */
    public static int getV7ImageResourceId(ImageView imageView) {
        // 获取imageView 类字段
        Field[] fields = imageView.getClass().getDeclaredFields();
        int imagResource= 0;
        for(Field field:fields) {
            if ("mBackgroundTintHelper".equals(field.getName())) {
                // 获取到字段之后
                field.setAccessible(true);
                try {
                    // 返回这个字段在 imageView 这个对象上的值
                    Object object = field.get(imageView);
                    // 获取到 mBackgroundTintHelper 类字段
                    Field[] fields2 = object.getClass().getDeclaredFields();
                    for(Field field2:fields2) {
                        if ("mBackgroundResId".equals(field2.getName())) {
                            field2.setAccessible(true);
                            // 获取到mBackgroundResId 这个字段的值
                            imagResource = field2.getInt(object);
                            Log.d("1111","Image ResourceId:" + imagResource);
                        }

                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }

            }

        }
        return imagResource;
    }

}
