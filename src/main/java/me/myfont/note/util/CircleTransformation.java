/*
 * A Glide bitmap transformation that center-crops the incoming bitmap to a square and paints it as
 * an anti-aliased circle on an ARGB_8888 bitmap, optionally with a colored ring stroked around it.
 * The constructor that takes a border width and color prepares a stroke Paint and a pixel width.
 * cropCircle checks that Paint for null to decide whether to draw the border, so the one-argument
 * constructor yields a plain circle with a zero border width.
 */
package me.myfont.note.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆形图片的转换器决定了使用Bitmap的何种Config属性
 * 如果决定使用RGB_565,那么os将不支持透明度,这时候圆角处会出现白色方角背景
 * 如果决定使用ARGB_8888，那么图片内存将被大幅使用
 * */
public class CircleTransformation extends BitmapTransformation {

    private Paint borderPaint;
    private float borderWidth;

    /**
     * 没有边框的圆形
     *
     * @param context 上下文
     */
    public CircleTransformation(Context context) {
        super();
    }

    /**
     * 有边框的圆形
     *
     * @param context     上下文
     * @param borderWidth 边框的宽度
     * @param borderColor 边框的颜色
     */
    public CircleTransformation(Context context, int borderWidth, int borderColor) {
        super();
        // The border width arrives in dp and is converted to pixels with the system display
        // density. For example, 2 at density 3.0 gives 6 px, and the stroke uses this same pixel
        // value.
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not passed on, so the result size comes only from the
        // source's shorter side.
        return cropCircle(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // The side length is the shorter source side minus half the border, truncated to int. For
        // example, a 300×200 source with a 6 px border gives 197. With no border, borderWidth is
        // 0, so size equals the shorter side.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2F));
        //从source中居中裁剪一块正方形
        Bitmap squaredBitmap = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

        // A pooled ARGB_8888 bitmap is reused when Glide has one; the alpha channel lets the area
        // outside the circle stay unpainted rather than filled.
        Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        //将方形图片的内存在圆形上做渲染的准备
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // squaredBitmap and the canvas are both size×size, so the shader maps pixels 1:1 and the
        // circle shows exactly the inscribed disc of the crop.
        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        //r是圆心坐标, 也是半径
        float r = size / 2F;
        canvas.drawCircle(r, r, r, paint);

        if (borderPaint != null) {
            //画笔的中心位于r,r处，但由于画笔的宽度为borderWidth，所以描边半径是画笔的中线，而不是内边缘
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return bitmap;
    }
}
