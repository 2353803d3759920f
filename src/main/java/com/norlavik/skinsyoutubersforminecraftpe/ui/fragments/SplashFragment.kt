/*
 * Full-screen, non-cancelable splash dialog that plays a looping three-dot pulse and closes itself
 * on a once-a-second timer. setAnimateToHide runs a coroutine that counts down countTimeHide. It
 * dismisses the dialog once the counter is below zero and the SHOW_AGE_DIALOG preference reads
 * false, adding three seconds if that preference had been true. blockDismiss stops the countdown
 * and any dismissal by the timer, while dismissWhenShowingOpenAd closes the dialog at once. Both
 * the timer and the animation start from onCreateView.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope

import com.norlavik.skinsyoutubersforminecraftpe.MyApp
import com.norlavik.skinsyoutubersforminecraftpe.R
import com.norlavik.skinsyoutubersforminecraftpe.databinding.SplashLoadingBinding
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashFragment : AppCompatDialogFragment() {

    private var fragmentBinding: SplashLoadingBinding? = null
    private var animator1: ObjectAnimator? = null
    private var animator2: ObjectAnimator? = null
    private var animator3: ObjectAnimator? = null
    /**
     * Set in onCreateView; calling dismissWhenShowingOpenAd before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var jobAnimate: Job
    private var blockDismiss = false
    /**
     * Set while the age dialog preference is still true, so that dismissal waits an extra three
     * seconds after it turns false.
     */
    private var needDelayAfterAge = false
    /**
     * Seconds left before hiding. Example: the first decrement, at about 1 s, gives 4, and the
     * sixth, at about 6 s, gives -1, the first value that allows dismissal.
     */
    private var countTimeHide = 5
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses AppTheme as the dialog theme with no title; isCancelable false keeps back presses
        // and outside taps from closing it.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Stretches the dialog window to fill the screen.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentBinding = SplashLoadingBinding.inflate(inflater)
        setAnimateToHide()
        animateLoad()
        return fragmentBinding!!.root
    }

    override fun onDestroyView() {
        // The binding is dropped with the view; the timer and animators check isAdded rather than
        // this field.
        fragmentBinding = null
        super.onDestroyView()
    }

    fun dismissWhenShowingOpenAd() {
        // Cancelling the timer first keeps it from calling dismiss a second time.
        jobAnimate.cancel()
        dismissAllowingStateLoss()
    }

    private fun setAnimateToHide() {
        jobAnimate = lifecycleScope.launch {
            if (!isAdded) {
                return@launch
            }
            delay(1000L)
            while (true) {
                // While blocked, the counter is frozen and the loop only waits.
                if (!blockDismiss) {
                    countTimeHide--
                    if (!MyApp.getSharedPreferences().getBoolean(MyConfig.SHOW_AGE_DIALOG, true)) {
                        if (countTimeHide < 0) {
                            if (needDelayAfterAge) {
                                delay(3000L)
                            }
                            if (!blockDismiss) {
                                // Cancelling its own job makes the next delay throw
                                // CancellationException, which ends the loop.
                                jobAnimate.cancel()
                                dismissAllowingStateLoss()
                            }
                        }
                    } else {
                        needDelayAfterAge = true
                    }
                }
                // Stops the loop once the fragment is detached.
                if (!isAdded) {
                    return@launch
                }
                delay(1000L)
            }
        }
    }

    private fun animateLoad() {
        // Both holders are shared by all three animators; each dot shrinks from 1.5 times to its
        // normal size in 200 ms.
        val holder1 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f, 1.0f)
        val holder2 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f, 1.0f)
        animator1 = ObjectAnimator.ofPropertyValuesHolder(
            fragmentBinding?.addNewCommunityLoad1,
            holder2,
            holder1
        )
        animator2 = ObjectAnimator.ofPropertyValuesHolder(
            fragmentBinding?.addNewCommunityLoad2,
            holder2,
            holder1
        )
        animator3 = ObjectAnimator.ofPropertyValuesHolder(
            fragmentBinding?.addNewCommunityLoad3,
            holder2,
            holder1
        )
        animator1?.duration = 200L
        animator1?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            // The three listeners chain dot 1 to 2 to 3 and back to 1, giving an endless loop that
            // halts once the fragment is no longer added.
            override fun onAnimationEnd(animation: Animator) {
                if (isAdded && animator2 != null) {
                    animator2?.start()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {

            }
        })
        animator2?.duration = 200L
        animator2?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (isAdded && animator3 != null) {
                    animator3?.start()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {

            }
        })
        animator3?.duration = 200L
        animator3?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (isAdded && animator1  != null ) {
                    animator1?.start()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {

            }
        })
        animator1?.start()
    }

    /**
     * Only sets the flag. Nothing in this class clears it, so after this call the timer never
     * dismisses the dialog.
     */
    fun blockDismiss() {
        blockDismiss = true
    }


}
