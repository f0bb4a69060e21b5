/*
 * Builds Android view animations (fade, rotate, translate, scale, resource-loaded, or a combined
 * set), starts each on the given view when one is passed, and returns it so a caller can start or
 * reuse it later. The translate path wraps the caller's listener: when the animation ends it
 * removes the animation and adds the end deltas to the view's FrameLayout margins, so the view
 * keeps its final place in the layout. A separate ValueAnimator path interpolates Anim points from
 * one x/y pair to the next and reports each frame to an update listener.
 */
package com.telvatix.hs.utils;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Locale;

public class lxAnimation
{
    /**
     * Without fill-after, the view returns to its original alpha once the fade ends; the animation
     * is started only when vw is not null.
     */
    public static Animation Alpha(float sa/*start alpha*/, float ea/*end alpha*/, long duration,
                                  View vw/*要求动画的view*/,
                                  Animation.AnimationListener al/*动画回调*/)
    {
        Animation ani = new AlphaAnimation(sa, ea);
        ani.setDuration(duration);
        ani.setAnimationListener(al);
        if (vw != null)
            vw.startAnimation(ani);
        return ani;
    }

    public static Animation Rotate(float start/*开始的转角*/, float end,
                                   float rx/*中心点的x坐标*/, float ry,
                                   long duration,
                                   View vw/*要求动画的view*/,
                                   Animation.AnimationListener al/*动画回调*/)
    {
        // The four-argument RotateAnimation treats rx and ry as absolute pixels in the view's own
        // coordinates, so (0,0) rotates about its top-left corner.
        Animation ani = new RotateAnimation(start, end, rx, ry);
        ani.setDuration(duration);
        // Fill-after keeps the final angle drawn after the end, and the accelerate interpolator
        // starts slowly and speeds up.
        ani.setFillAfter(true);
        ani.setInterpolator(new AccelerateInterpolator());
        ani.setAnimationListener(al);
        if (vw != null)
            vw.startAnimation(ani);
        return ani;
    }

    public static Animation Translate(float fromXDelta, float toXDelta,
                                      float fromYDelta, float toYDelta,
                                      long duration,
                                      View vw,/*要求动画的view*/
                                      Object obj,/*参数传递*/
                                      Animation.AnimationListener al/*动画回调*/)
    {
        // The callback, view and passed object are stored on the animation itself, so the shared
        // listener reads them from its animation argument instead of captured locals.
        Translate ani = new Translate(fromXDelta, toXDelta, fromYDelta, toYDelta);
        ani.Cbk = al;
        ani.mView = vw;
        ani.Obj = obj;
        ani.setDuration(duration);
        ani.setFillAfter(true);
        ani.setInterpolator(new LinearInterpolator());
        // Each event is forwarded to Cbk with the Translate as argument, so the caller can read
        // Obj from it.
        ani.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                Translate ta = (Translate) animation;
                if (ta.Cbk != null)
                    ta.Cbk.onAnimationStart(ta);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Translate ta = (Translate) animation;
                if (ta.mView != null)
                {
                    // Clearing first drops the fill-after offset; otherwise the moved margins plus
                    // the still-drawn translation would shift the view twice.
                    ta.mView.clearAnimation();
                    ViewGroup.LayoutParams lp = ta.mView.getLayoutParams();
                    if (lp instanceof FrameLayout.LayoutParams)
                    {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                        // The end deltas are cast to int, which truncates, so 10.7 moves the
                        // margin by 10; with leftMargin 20 and toXDelta 100 the margin becomes
                        // 120.
                        flp.leftMargin += (int) ta.edx;
                        flp.topMargin += (int) ta.edy;
                    }
                    // Layout params are set again even when they are not FrameLayout params, which
                    // requests a new layout.
                    ta.mView.setLayoutParams(lp);
                }
                if (ta.Cbk != null)
                    ta.Cbk.onAnimationEnd(ta);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                Translate ta = (Translate) animation;
                if (ta.Cbk != null)
                    ta.Cbk.onAnimationRepeat(ta);
            }
        });
        if (vw != null)
            vw.startAnimation(ani);
        return ani;
    }

    public static Animation Scale(float fromx, float tox, float fromy, float toy,
                                  long duration,
                                  float pivotx,/*中心点的x比例*/
                                  float pivoty,
                                  View view,/*要求动画的view*/
                                  Animation.AnimationListener al/*动画回调*/)
    {
        Log.d("lxAnimation", "px: " + pivotx + "  py:" + pivoty + " fromX:" + fromx + "  toX:" + tox + "  fromY:" + fromy + "  toY:" + toy);
        // RELATIVE_TO_SELF makes the pivots fractions of the view's size, so 0.5 and 0.5 scale
        // about its centre; no fill-after, so the size snaps back at the end.
        Animation ani = new ScaleAnimation(
                fromx, tox, fromy, toy,
                Animation.RELATIVE_TO_SELF, pivotx, Animation.RELATIVE_TO_SELF, pivoty);
        ani.setDuration(duration);
        ani.setAnimationListener(al);
        if (view != null)
            view.startAnimation(ani);
        return ani;
    }

    public static Animation LoadAnim(Context ctx, int anim, View vw, Animation.AnimationListener al/*动画回调*/)
    {
        // loadAnimation throws Resources.NotFoundException when the id does not name an animation
        // resource.
        Animation ani = AnimationUtils.loadAnimation(ctx, anim);
        ani.setAnimationListener(al);
        if (vw != null)
            vw.startAnimation(ani);
        return ani;
    }

    ////动画集合
    public static Animation Set(View view, Animation.AnimationListener al/*动画回调*/, Animation... anims)
    {
        // True makes all children share the set's interpolator.
        AnimationSet as = new AnimationSet(true);
        long time = 0;
        if (anims != null)
        {
            for (Animation anim : anims)
            {
                as.addAnimation(anim);
                long at = anim.getDuration();
                if (at > time)
                    time = at;
            }
        }
        // The set takes the longest child duration, e.g. 300 and 500 gives 500, and AnimationSet
        // pushes this duration down to every child; with no animations it is 0.
        as.setDuration(time);
        as.setAnimationListener(al);
        if (view != null)
            view.startAnimation(as);
        return as;
    }

    public static class AnimEvaluator implements TypeEvaluator<Anim>
    {
        @Override
        public Anim evaluate(float fraction, Anim startValue, Anim endValue)
        {
            // The result is a straight-line mix: start (0,0), end (10,20) and fraction 0.5 give
            // (5,10); the fraction is kept only for toString.
            Anim tv = new Anim(fraction);
            tv.x = startValue.x + (fraction * (endValue.x - startValue.x));
            tv.y = startValue.y + (fraction * (endValue.y - startValue.y));
            return tv;
        }
    }

    /**
     * 动画所需的数据类
     */
    public static class Anim
    {
        private float vl;
        public float x;
        public float y;

        public Anim(float vl)
        {
            this.vl = vl;
        }

        public Anim(float x, float y)
        {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString()
        {
            return String.format(Locale.ENGLISH, "vl:%8.4f  x:y =%8.2f:%-8.2f", vl, x, y);
        }
    }

    /**
     * 用户对外调用的函数
     */
    public static void Animator(long duration, ValueAnimator.AnimatorUpdateListener al,
                                Animator.AnimatorListener al1,
                                Object... vals)
    {
        // Each value in vals must be an Anim, since AnimEvaluator reads x and y from its
        // arguments; with more than two, the points are passed through in order.
        ValueAnimator anim = ValueAnimator.ofObject(new AnimEvaluator(), vals);
        anim.setDuration(duration);
        // Linear interpolation makes the fraction grow in step with elapsed time.
        anim.setInterpolator(new LinearInterpolator());//匀速/*Linear Interpolator 线性内插器：产生匀速的动画。*/
        anim.addUpdateListener(al);
        if (al1 != null)
            anim.addListener(al1);
        // The animator is started here and not returned, so callers can stop it only through the
        // listeners they pass.
        anim.start();
    }

    public static void Animator(long duration, ValueAnimator.AnimatorUpdateListener al,//动画回调
                                Animator.AnimatorListener al1,//监听器
                                List<Anim> lts)
    {
        // lts must not be null; its elements become the varargs values in list order.
        Animator(duration, al, al1, lts.toArray());
    }

    public static class Translate extends TranslateAnimation
    {
        public float sdx = 0;
        public float sdy = 0;
        /**
         * The end handler reads edx and edy to shift the margins.
         */
        public float edx = 0;
        public float edy = 0;
        public Animation.AnimationListener Cbk;
        public View mView;
        public Object Obj;

        public Translate(float fromX, float toX, float fromY, float toY)
        {
            super(fromX, toX, fromY, toY);
            sdx = fromX;
            sdy = fromY;
            edx = toX;
            edy = toY;
        }
    }
}
