/*
 * Shows a full-screen chat image viewer that postpones its shared-element enter transition, sets
 * up the window, toolbar and pager, reads the chat, message, name, file name and time from the
 * intent extras, and asks the view model to load that chat's images. A collector on the view
 * model's imageFiles flow hands each list to the pager adapter, then moves the pager to the image
 * whose message id matches the one passed in. The postponed transition is started by
 * completeTransition, which the enter transition's end and cancel callbacks reach. A local
 * broadcast receiver, registered in onResume and removed in onPause, toggles the toolbar, overlay
 * and system bars. The share and download menu actions act on the current page's image, with a
 * storage permission request below Android Q.
 */
package com.zoho.livechat.android.modules.messages.ui.activities

import adapters.ImagePagerAdapter
import app.ui.LiveChatActivity
import style.AppStyle
import app.ui.binding.ImagePagerBinding
import app.color.ThemeColors
import helpers.ViewUtils
import helpers.WindowHelper
import images.ImageLoader
import res.R
import text.TextFormatter
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.Manifest
import android.app.SharedElementCallback
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.models.ImageItem
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ImageViewerViewModel
import com.zoho.livechat.android.utils.MobilistenUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

class MobilistenImageViewerActivity : LiveChatActivity() {
    /**
     * Message time in milliseconds from the "time" extra; it stays 0 when there are no extras, and
     * feeds the toolbar subtitle.
     */
    private var timestamp: Long = 0L
    /**
     * Image to download once the storage permission is granted; selectImage also sets it to the
     * matched image.
     */
    private var file: File? = null
    /**
     * Built once from receiverFor inside onCreate's coroutine; onResume and onPause dereference it
     * with !!, so it must be set before they run.
     */
    private var visibilityReceiver: BroadcastReceiver? = null
    /**
     * Becomes true the first time completeTransition starts the postponed transition, so later
     * calls do nothing.
     */
    private var transitionStarted = false
    /**
     * Set by the enter transition's end or cancel callback; completeTransition starts nothing
     * until it is true.
     */
    private var isReady = false
    private var isLoaded = false
    /**
     * These four are filled from the intent extras in onCreate and stay empty when an extra or the
     * whole bundle is absent.
     */
    internal var chatId = ""
    internal var displayName: CharSequence = ""
    internal var fileName = ""
    internal var messageId = ""

    private lateinit var binding: ImagePagerBinding
    private lateinit var viewModel: ImageViewerViewModel
    private lateinit var pagerAdapter: ImagePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The platform requires window features to be requested before content is added, so this
        // call has to come before setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        binding = ImagePagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // ViewModelProvider scoped to this activity returns the same view model across
        // configuration changes, so loaded images survive a rotation.
        viewModel = ViewModelProvider(this)[ImageViewerViewModel::class.java]
        window?.let { w ->
            val param: WindowManager.LayoutParams? = w.attributes
            if (param != null) {
                // Cutout mode exists only from API 28, so older devices keep the default layout
                // around cutouts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    param.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    // This ORs the flag in, so window flags set earlier are kept.
                    param.flags = param.flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                }
            }
            w.attributes = param
            w.allowEnterTransitionOverlap = false
            w.allowReturnTransitionOverlap = true
            w.sharedElementsUseOverlay = false
            val enterTransition = w.sharedElementEnterTransition
            enterTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    // The status bar colour is set here at transition start, and also right away
                    // after the listener is added.
                    w.statusBarColor = ThemeColors.resolveColor(
                        this@MobilistenImageViewerActivity,
                        R.attr.image_viewer_status_bar_color
                    )
                }

                override fun onTransitionEnd(transition: Transition) {
                    // isReady must be set before completeTransition, whose guard otherwise returns
                    // without starting the transition.
                    isReady = true
                    completeTransition()
                }

                override fun onTransitionCancel(transition: Transition) {
                    isReady = true
                    completeTransition()
                }

                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
            })
            w.statusBarColor = ThemeColors.resolveColor(this, R.attr.image_viewer_status_bar_color)
        }
        // The enter transition waits until completeTransition calls startPostponedEnterTransition.
        ActivityCompat.postponeEnterTransition(this)
        // The rest of the setup runs in a coroutine tied to the activity's lifecycle, so it is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch {
            @Suppress("DEPRECATION")
            val clipRect: Rect? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("clip_rect", Rect::class.java)
            } else {
                intent.getParcelableExtra("clip_rect")
            }
            setEnterSharedElementCallback(object : SharedElementCallback() {
                // Every shared element is clipped to the "clip_rect" rectangle from the intent;
                // without that extra, the views keep their own bounds.
                override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
                    if (clipRect != null) {
                        sharedElements.values.forEach { it.clipBounds = clipRect }
                    }
                }
            })

            val params = binding.image.layoutParams as ViewGroup.MarginLayoutParams
            params.height = AppStyle.getImageHeight()
            params.width = AppStyle.getImageWidth()
            binding.image.layoutParams = params
            binding.pager.setBackgroundColor(Color.BLACK)
            WindowHelper.setFullScreen(this@MobilistenImageViewerActivity, true)
            // The receiver is created only when none exists yet, so the onResume and onPause calls
            // act on the same instance.
            if (visibilityReceiver == null) {
                visibilityReceiver = receiverFor
            }
            val overlayParams = binding.overlay.layoutParams as ConstraintLayout.LayoutParams
            overlayParams.height = AppStyle.getOverlayHeight()
            binding.overlay.layoutParams = overlayParams
            val navIcon = binding.toolbar.navigationIcon
            // SRC_ATOP paints the theme colour over the icon's opaque pixels only, which recolours
            // it while keeping its shape.
            navIcon?.colorFilter = PorterDuffColorFilter(
                ThemeColors.resolveColor(this@MobilistenImageViewerActivity,
                    R.attr.image_viewer_navigation_icon_color),
                PorterDuff.Mode.SRC_ATOP
            )
            binding.toolbar.setNavigationOnClickListener { onBackPressed() }
            binding.toolbar.inflateMenu(R.menu.image_viewer_menu)
            // The overflow icon is replaced and tinted only when the inflated menu produced one.
            if (binding.toolbar.overflowIcon != null) {
                val img = ResourcesCompat.getDrawable(resources,
                    ThemeColors.resolveResourceId(this@MobilistenImageViewerActivity, R.attr.image_viewer_overflow_icon),
                    theme
                )
                if (img != null) {
                    binding.toolbar.overflowIcon = img
                }
                if (binding.toolbar.overflowIcon != null) {
                    binding.toolbar.overflowIcon!!.colorFilter = PorterDuffColorFilter(
                        ThemeColors.resolveColor(this@MobilistenImageViewerActivity,
                            R.attr.image_viewer_overflow_icon_color),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            binding.toolbar.setOnMenuItemClickListener { item ->
                val files = viewModel.imageFiles.value
                // The click is ignored if the image list is still empty or shorter than the
                // current page index.
                val item2 = files.getOrNull(binding.pager.currentItem) ?: return@setOnMenuItemClickListener false
                // fName keeps the text from the first dot onward, so "a.b.jpg" becomes ".b.jpg"
                // and a name with no dot stays whole; only sharing uses it, while download passes
                // the full fileName.
                var fName = fileName
                if (fName.contains(".")) {
                    fName = fName.substring(fName.indexOf("."))
                }
                if (item.itemId == R.id.image_viewer_share) {
                    ImageLoader.shareFile(this@MobilistenImageViewerActivity, fName, null, item2.file)
                } else if (item.itemId == R.id.image_viewer_download) {
                    // From Android Q the download runs with no permission check; below it,
                    // WRITE_EXTERNAL_STORAGE must be granted first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ImageLoader.downloadFile(this@MobilistenImageViewerActivity, null, this@MobilistenImageViewerActivity.fileName, item2.file)
                    } else if (ContextCompat.checkSelfPermission(this@MobilistenImageViewerActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The page's file is saved before the request, because the result callback
                        // downloads `file`, not the page shown when the result arrives.
                        file = item2.file
                        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    } else {
                        ImageLoader.downloadFile(this@MobilistenImageViewerActivity, null, fileName, item2.file)
                    }
                }
                // Returning false reports the menu click as not consumed for every item.
                false
            }
            // With no extras, all fields keep their defaults, so images are requested for an empty
            // chat id and the subtitle uses time 0.
            val bundle = intent?.extras
            if (bundle != null) {
                chatId = bundle.getString("chat_id") ?: ""
                messageId = bundle.getString("message_id") ?: ""
                displayName = TextFormatter.getInstance().format(bundle.getString("display_name"))
                fileName = bundle.getString("file_name") ?: ""
                timestamp = bundle.getLong("time", 0L)
            }
            viewModel.loadImages(chatId)
            // The adapter starts with an empty list; the imageFiles collector below fills it.
            pagerAdapter = ImagePagerAdapter(emptyList(), messageId, PagerCallback(this@MobilistenImageViewerActivity))
            binding.pager.adapter = pagerAdapter
            // The single image view loads the "file_path" extra, or a null file when that extra is
            // missing.
            ImageLoader.loadImage(binding.image, bundle?.getString("file_path")?.let { File(it) }, null, false, false, ImageLoadCallback(this@MobilistenImageViewerActivity), ResourcesCompat.getColor(resources, R.color.image_viewer_placeholder, theme), null, bundle?.getString("file_path"), null, true
            )
            // collect does not return while the flow stays active, so it runs in its own
            // coroutine; inline, the title, subtitle and page callback below would never be set.
            lifecycleScope.launch {
                viewModel.imageFiles.collect { files ->
                    pagerAdapter.setItems(files)
                    // Selection runs after setItems, so the page index it picks exists in the
                    // adapter.
                    selectImage(files)
                }
            }
            binding.toolbar.title = displayName
            // The subtitle joins the date label and the device's time format with ", ", for
            // example the today label followed by ", 10:30".
            ViewUtils.setSubtitle(binding.toolbar, getDateLabel(timestamp) + ", " + DateFormat.getTimeFormat(this@MobilistenImageViewerActivity).format(timestamp))
            binding.pager.setPageChangeCallback(PageChangeCallback(this@MobilistenImageViewerActivity, bundle))
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Finishing through the transition framework plays the shared-element return transition
        // instead of closing at once.
        supportFinishAfterTransition()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering while paused means the toggle broadcast only reaches a resumed viewer.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(visibilityReceiver!!)
    }

    override fun onResume() {
        super.onResume()
        // "201" is the broadcast that toggles the toolbar and overlay
        LocalBroadcastManager.getInstance(this).registerReceiver(visibilityReceiver!!, IntentFilter("201"))
    }

    /**
     * Mutates and returns the same Calendar, moving it to 00:00:00.000 of its current day.
     */
    private fun startOfDay(calendar: Calendar): Calendar {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    // Each broadcast hides the toolbar and overlay when shown, and shows them when hidden
    private val receiverFor: BroadcastReceiver
        get() = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The new state is derived from the toolbar alone; the overlay and system bars are
                // then set to match it.
                val visibility = if (binding.toolbar.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                if (visibility == View.INVISIBLE) {
                    WindowHelper.setSystemBarsVisible(this@MobilistenImageViewerActivity, false)
                    binding.overlay.visibility = View.INVISIBLE
                } else {
                    WindowHelper.setSystemBarsVisible(this@MobilistenImageViewerActivity, true)
                    binding.overlay.visibility = View.VISIBLE
                }
                binding.toolbar.visibility = visibility
            }
        }

    /**
     * The first image whose messageId matches wins and is shown without animation; with no match,
     * the current page and `file` stay unchanged.
     */
    private fun selectImage(files: List<ImageItem>) {
        for (i in files.indices) {
            if (files[i].messageId == messageId) {
                file = files[i].file
                binding.pager.setCurrentItem(i, false)
                return
            }
        }
    }

    /**
     * Registration happens in the property initializer, during construction, which meets the rule
     * that launchers be registered before the activity starts.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            handlePermissionResult(isGranted)
        }

    /**
     * The download after the grant uses `file`, which the download action set to the page shown
     * when the permission was requested.
     */
    private fun handlePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            ImageLoader.downloadFile(this@MobilistenImageViewerActivity, null, fileName, file)
        } else {
            MobilistenUtil.showToast(R.string.image_viewer_storage_permission_denied)
        }
    }

    /**
     * The comparisons are strict, so a timestamp exactly at today's midnight gets the yesterday
     * label, and one exactly at yesterday's midnight goes to formatDate.
     */
    internal fun getDateLabel(timestamp: Long): String {
        val today = startOfDay(Calendar.getInstance())
        // Yesterday is found by moving back one day of the year, then truncating to midnight.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.let { startOfDay(it) }
        return when {
            timestamp > today.timeInMillis -> {
                resources.getString(R.string.image_viewer_today)
            }
            timestamp > yesterday.timeInMillis -> {
                resources.getString(R.string.image_viewer_yesterday)
            }
            else -> {
                formatDate(timestamp)
            }
        }
    }

    /**
     * Each format call sets the formatter's internal calendar to the time it formats, so reading
     * YEAR after it gives that time's year.
     */
    internal fun formatDate(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
        sdf.format(System.currentTimeMillis())
        val currentYear = sdf.calendar.get(Calendar.YEAR)
        sdf.format(timestamp)
        val thatYear = sdf.calendar.get(Calendar.YEAR)
        // A date in the current year shows the month abbreviation and a two-digit day; any other
        // year adds ", " and a two-digit year.
        return SimpleDateFormat(if (currentYear == thatYear) "MMM dd" else "MMM dd, yy", Locale.getDefault()).format(timestamp)
    }

    /**
     * Both guards have to pass, so the postponed transition starts at most once and only after
     * isReady is set.
     */
    private fun completeTransition() {
        if (!transitionStarted && isReady) {
            ActivityCompat.startPostponedEnterTransition(this)
            transitionStarted = true
        }
    }
}
