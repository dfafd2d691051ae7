/*
 * Builds and drives the lock cover. It inflates a two-page ViewPager over a cached wallpaper,
 * creates the page controllers, and fans widget events out through four dispatchers, chosen by the
 * interfaces each widget implements. show() must run first because it creates the busy flag and
 * the views that later calls use. onAttachToController then makes the root visible, registers the
 * container with CoverManager and starts or stops showing; removeCover tears it down and
 * unregisters it. Messages posted to handler, including those sent through CoverManager, are
 * routed to state updates, unlock, rebinding and flag changes, while CoverState's showing and
 * started-showing flags gate most steps.
 */
package com.cmcm.livelock.ui.cover;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.extra.VolleyImageView;
import com.android.volley.extra.h;
import com.cmcm.livelock.R;
import com.cmcm.livelock.activity.DismissKeyguardActivity;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.binder.ServiceConnector;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.helper.NavBarDetector;
import com.cmcm.livelock.message.service.DefaultNotificationManager;
import com.cmcm.livelock.popup.PopWindowManager;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.NetworkUtil;
import com.cmcm.livelock.settings.DefaultWallpaper;
import com.cmcm.livelock.ui.cover.controller.CoverControlModeUtils;
import com.cmcm.livelock.ui.cover.base.ViewEventListener;
import com.cmcm.livelock.ui.cover.widget.BackHomeDispatcher;
import com.cmcm.livelock.ui.cover.widget.BackHomeHandler;
import com.cmcm.livelock.ui.cover.widget.CoverBottomSettingPopControl;
import com.cmcm.livelock.ui.cover.widget.IntListenerDispatcher;
import com.cmcm.livelock.ui.cover.widget.IntValueListener;
import com.cmcm.livelock.ui.cover.widget.ToggleGroup;
import com.cmcm.livelock.ui.cover.widget.Toggleable;
import com.cmcm.livelock.ui.cover.widget.WidgetEventDispatcher;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.ui.dialog.GuideOverlayManager;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SimUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoverViewContainer {
   /**
    * Static, so one value is shared by every container instance.
    */
   private static boolean forceShow = false;
   public ViewGroup rootView;
   /**
    * Created fresh in show(). addCover, onStartShowView, unlock and refreshCover all call set on
    * it, so show() must run before any of them.
    */
   private AtomicBoolean busy;
   private NormalLayoutControl layoutControl;
   private DebugModeControl debugControl;
   private CoverBottomControl bottomControl;
   private Context context;
   private MessageLayoutControl messageControl;
   /**
    * Public so CoverManager can post to it. The no-argument Handler constructor binds it to the
    * Looper of the thread that builds this container.
    */
   public Handler handler;
   private PlayerViewController playerControl;
   private ViewEventListener controller;
   private ServiceConnector binder;
   /**
    * Last stored cover state. updateState never stores 1006 or 1007, so those codes reach
    * listeners without replacing this value.
    */
   private int state = 1000;
   private ToggleGroup coverWidgetManager;
   private BackHomeDispatcher slideWidgetManager;
   private WidgetEventDispatcher stateWidgetManager;
   private IntListenerDispatcher gestureWidgetManager;
   private ViewPager pager;
   private VolleyImageView wallpaperView;
   private ViewGroup messagePage;
   /**
    * Index 0 holds the page from R.layout.b8 and index 1 the message page; the pager adapter reads
    * views by position from this list.
    */
   private List<View> pages = new ArrayList<View>(1);
   /**
    * Open count read from preferences when showing starts; onStopShowView writes it back plus one.
    */
   private long showCount;
   /**
    * Blocks a second onAttachToController until removeCover calls resetAttached.
    */
   private boolean attached = false;
   public CoverViewContainer(Context context, ViewEventListener controller) {
      this.context = context;
      this.controller = controller;
      // The handler holds this container only weakly, so queued messages do not keep it reachable.
      this.handler = new CoverViewContainer.MessageHandlerImpl(this);
   }
   public Context getContext() {
      return this.context;
   }
   public static boolean getForceShow() {
      return forceShow;
   }

   public static void setForceShow(boolean show) {
      forceShow = show;
   }
   public void refreshPlayer() {
      this.playerControl.refresh();
   }

   private void relayoutCover() {
      this.layoutControl.refreshSoundButton();
   }

   private void onIdle() {
   }
   /**
    * Returns the wallpaper file path, creating the file from the system wallpaper on first use. If
    * the file already exists it is returned untouched; otherwise the current wallpaper, when it is
    * a BitmapDrawable, is saved there. The same path is returned even if saving fails or the
    * wallpaper is not a bitmap, so callers must cope with a missing file. Being static
    * synchronized, it locks on the class, so two callers cannot write the file at once.
    */
   synchronized
   public static String cacheWallpaper(Context context, boolean forgetWallpaper) {
      String path;
      if(new File(DefaultWallpaper.defaultWallpaperPath).exists()) {
         path = DefaultWallpaper.defaultWallpaperPath;
      } else {
         WallpaperManager wallpaperManager = null;

         try {
            wallpaperManager = WallpaperManager.getInstance(context);
            Drawable dr = wallpaperManager.getDrawable();
            if(dr instanceof BitmapDrawable) {
               Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();
               // HUAWEI P7 reports a wallpaper wider than the screen; crop it to the screen size
               if(ActivityLauncher.getDeviceModel().startsWith("HUAWEI P7") && bitmap != null && !bitmap.isRecycled()) {
                  int bitmapWidth = bitmap.getWidth();
                  // Crops from the top-left corner to exactly screen width by screen height; for
                  // example, a 2160-wide bitmap on a 1080x1920 screen becomes 1080x1920.
                  if(bitmapWidth > ActivityLauncher.getScreenWidth(context)) {
                     bitmap = Bitmap.createBitmap(bitmap, 0, 0, ActivityLauncher.getScreenWidth(context), ActivityLauncher.getScreenHeight(context));
                  }
               }

               if(bitmap != null) {
                  LockerFileUtils.saveBitmap(bitmap, DefaultWallpaper.defaultWallpaperPath);
               }
            }
         } catch (Throwable ex) {
            // Any failure, including a crop region larger than the bitmap, only prints the trace,
            // and the path below is still returned.
            ex.printStackTrace();
         }finally {
            // Runs even after an exception, releasing the manager's loaded wallpaper when the
            // caller asked to forget it.
            if(forgetWallpaper && wallpaperManager != null) {
               wallpaperManager.forgetLoadedWallpaper();
            }
         }

         path = DefaultWallpaper.defaultWallpaperPath;
      }

      return path;
   }

   /**
    * Skips only when both the incoming and the stored state are 1005, so a repeated 1005 is not
    * dispatched again; every other code reaches the IntValueListener widgets. For example, stored
    * 1005 with incoming 1006 dispatches 1006 but keeps 1005 stored, while stored 1003 with
    * incoming 1003 dispatches again.
    */
   private void updateState(int state) {
      if(state != this.state || this.state != 1005) {
         if(state != 1006 && state != 1007) {
            this.state = state;
         }

         this.gestureWidgetManager.dispatchValue(state);
      }
   }

   /**
    * Replacing the controller first sends the old one the same onItemLongPressed call that hide()
    * uses. Setting the same instance again does nothing.
    */
   public void setController(ViewEventListener controller) {
      if(this.controller != controller) {
         if(this.controller != null) {
            this.controller.onItemLongPressed(this.rootView, 0);
         }

         this.controller = controller;
      }
   }


   /**
    * Creates at most one connector; its callback later hands the connector to the message control
    * once the service connects.
    */
   private void initBinder() {
      if(this.binder == null) {
         this.binder = new ServiceConnector(new CoverViewContainer.ContainerCallback(this));
         this.binder.bind(this.getContext());
      }
   }

   /**
    * Used for handler message 18. The old connector is unbound and cleared first, because
    * initBinder does nothing while binder is non-null.
    */
   private void rebindBinder() {
      if(this.binder != null) {
         this.binder.unbind();
         this.binder.clearConnection();
         this.binder = null;
      }

      this.initBinder();
   }

   /**
    * Called from ContainerCallback.onConnected; passes the connected binder to the message
    * control.
    */
   private void detachBinder() {
      if(this.binder != null) {
         this.messageControl.setBinder(this.binder);
      }

   }


   public void logIntent(Intent intent) {
      SystemInfoLogger.writeLog("CoverViewContainer", "intent:" + intent.toString());
   }
   /**
    * Order matters: the busy flag must exist before anything sets it, initCoverView builds
    * rootView, and hideRootView keeps it gone until addCover makes it visible. A new
    * StateChangeObserver is added on every call, and hide() clears them all.
    */
   public void show() {
      this.busy = new AtomicBoolean(false);
      this.initCoverView();
      this.hideRootView();
      this.initBinder();
      this.controller.onItemSelected(this.rootView, 0);
      CoverBrightControl.getInstance().addListener(new CoverViewContainer.StateChangeObserver());
   }


   /**
    * Forwards code 128 and the flag to the controller. Handler message 19 passes true, while
    * onStartShowView and messages 1001, 1002 and 1007 pass false.
    */
   private void applyFlags(boolean enabled) {
      this.controller.onItemToggled(this.rootView, 128, enabled);
   }

   public boolean isShowing() {
      return CoverState.isShowing();
   }
   /**
    * Sends the controller the same call setController uses when dropping a controller, and removes
    * every brightness listener, including the observer added by show().
    */
   public void hide() {
      this.controller.onItemLongPressed(this.rootView, 0);
      GuideOverlayManager.reset();
      CoverBrightControl.getInstance().clearListeners();
   }
   /**
    * While attached is true, a repeat call only logs. isScreenOn becomes onStartShowView's force
    * flag, so when it is true refreshCover is skipped; isPowerOn is only logged.
    */
   public void onAttachToController(boolean isShown, boolean isScreenOn, boolean isPowerOn, Intent intent) {
      if(this.attached) {
         SystemInfoLogger.writeLog("CoverViewContainer", "onAttachToController1");
      } else {
         this.attached = true;
         SimUtil.logEvent("CoverViewContainer -- onAttachToController -- mBlackView.setVisibility");
         this.addCover(intent);
         if(isShown) {
            this.onStartShowView(isScreenOn);
         } else {
            this.onStopShowView(0);
         }

         SimUtil.logEvent("CoverViewContainer -- onAttachToController: " + isShown);
         SystemInfoLogger.writeLog("CoverViewContainer", "\u5f00\u59cb\u52a0\u9501-> show:" + isShown + " force:" + isScreenOn + " phoneOff:" + isPowerOn + " intent:" + intent+ "\u52a0\u9501\u5b8c\u6bd5:");
      }

   }

   private void resetAttached() {
      if(this.attached) {
         this.attached = false;
      }

   }

   /**
    * Does nothing unless the cover is showing and has not yet started showing. It notifies
    * WidgetListener widgets, which starts battery polling in CoverStateWidgetHost, and reads the
    * open count so onStopShowView can write it back incremented.
    */
   public void onStartShowView(boolean force) {
      SimUtil.resetStartTime();
      DismissKeyguardActivity.finishActive();
      if(!CoverState.isShowing() || CoverState.isStartedShowing()) {
         SystemInfoLogger.writeLog("CoverViewContainer", "onStartShowView fail");
         return;
      }

      this.stateWidgetManager.dispatchShown();
      SimUtil.logEvent("CoverViewContainer -- onStartShowView -StateWidgetManager.StartShow");
      this.busy.set(false);
      this.showCount = PrefsStore.getInstance(this.context).getLockerOpenTimes();
      if(!force) {
         this.refreshCover();
         SimUtil.logEvent("CoverViewContainer -- onStartShowView -- refreshCover");
      }

      this.applyFlags(false);
      SimUtil.resetStartTime();
      CoverBottomSettingPopControl.countDailyOpen();
   }
   /**
    * Acts only after showing has started. It dismisses popups for the given reason, notifies
    * listeners of hiding and deactivates every Toggleable widget. It then saves the open count
    * plus one (4 read at start becomes 5) and returns the pager to the message page at index 1.
    */
   public void onStopShowView(int reason) {
      if(!CoverState.isStartedShowing()) {
         SystemInfoLogger.writeLog("CoverViewContainer", "onStopShowView isShowing is false");
      } else {
         PopWindowManager.getInstance().dismissByKeyCode(reason);
         this.stateWidgetManager.dispatchHidden();
         this.coverWidgetManager.deactivateAll();

         PrefsStore.getInstance(this.context).setLockerOpenTimes(this.showCount + 1L);
         this.pager.setCurrentItem(1);
      }

   }

   /**
    * Makes rootView visible only when it exists and the cover is not already showing; otherwise it
    * just logs. Registering with CoverManager here is what lets sendDefaultMessage and
    * postDelayedRunnable reach this handler until removeCover clears it. The intent goes to
    * WidgetListener widgets, and CoverStateWidgetHost registers the battery monitor on it.
    */
   private void addCover(Intent intent) {
      GuideOverlayManager.setContainer(this.rootView);
      NetworkUtil.refreshState();
      if(this.rootView != null && !CoverState.isShowing()) {
         this.rootView.setVisibility(View.VISIBLE);
         SimUtil.logEvent("CoverViewContainer -- addCover --mRootView.setVisibility");
      } else {
         SystemInfoLogger.writeLog("CoverViewContainer", "!!! mRootView == null : " + (this.rootView == null));
      }

      this.busy.set(false);
      CoverManager.getInstance().setContainer(this);
      SimUtil.logEvent("CoverViewContainer -- addCover --mCoverView.setY");
      this.stateWidgetManager.dispatchIntent(intent);
      SimUtil.logEvent("CoverViewContainer -- addCover --mCoverStateWidgetManager.onCoverAdd");
      LockerSettings.getInstance().setReady(true);
   }
   private void onTimeout(long delay) {
   }

   /**
    * Home events reach BackHomeHandler widgets only after showing has started.
    */
   public void onResume() {
      if(CoverState.isStartedShowing()) {
         this.slideWidgetManager.dispatchHome();
      }
   }

   /**
    * Popups are dismissed regardless of state, but back reaches widgets only after showing has
    * started; handler message 17 also lands here.
    */
   public void onPause() {
      PopWindowManager.getInstance().dismissAll();
      if(CoverState.isStartedShowing()) {
         this.slideWidgetManager.dispatchBack();
      }
   }

   public void setMessageLayoutEnabled(boolean enabled) {
      this.messageControl.setWidgetEnabled(enabled);
   }


   /**
    * The dispatchers must exist before any registerWidget call, and initCoverView creates the
    * controllers before this runs. debugControl may be null and is then ignored.
    */
   private void initWidgets() {
      this.coverWidgetManager = new ToggleGroup();
      this.slideWidgetManager = new BackHomeDispatcher();
      this.stateWidgetManager = new WidgetEventDispatcher();
      this.gestureWidgetManager = new IntListenerDispatcher();
      this.registerWidget(new CoverStateWidgetHost());
      this.registerWidget(this.playerControl);
      this.registerWidget(this.bottomControl);
      this.registerWidget(this.layoutControl);
      this.registerWidget(this.debugControl);
      this.registerWidget(this.messageControl);
      this.registerWidget(new GuideControl(this.messagePage, this.playerControl));
      this.registerWidget(DefaultNotificationManager.getInstance());
      this.registerWidget(new DefaultCoverControl());

   }
   /**
    * A widget is added to every dispatcher whose interface it implements, so one object can
    * receive toggle, back/home, lifecycle and integer-state events. A null widget is ignored.
    */
   public void registerWidget(Object widget) {
      if(widget != null) {
         if(widget instanceof Toggleable) {
            this.coverWidgetManager.add((Toggleable)widget);
         }

         if(widget instanceof BackHomeHandler) {
            this.slideWidgetManager.add((BackHomeHandler)widget);
         }

         if(widget instanceof WidgetListener) {
            this.stateWidgetManager.add((WidgetListener)widget);
         }

         if(widget instanceof IntValueListener) {
            this.gestureWidgetManager.add((IntValueListener)widget);
         }
      }

   }
   /**
    * Clears busy and asks the running LockerService to unlock; when no service instance exists,
    * only the flag is cleared. Handler message 100 leads here, for example when the pager selects
    * page 0.
    */
   public void unlock() {
      LogUtil.info("CoverViewContainer", "-------unlock--------");
      this.busy.set(false);
      if (LockerService.lockerService != null) {
         LockerService.lockerService.unlockCover();
      }
   }
   /**
    * Builds views only on the first call, while rootView is null, and kills the process if
    * inflation or wallpaper setup throws. The controllers need messagePage from initPages, and
    * initWidgets needs the controllers, so this order must be kept.
    */
   private void initCoverView() {
      if(this.rootView == null) {
         try {
            this.rootView = (ViewGroup) View.inflate(this.getContext(), R.layout.ba, null);
            this.wallpaperView = (VolleyImageView) this.rootView.findViewById(R.id.h8);
            String path = cacheWallpaper(this.getContext(), true);
            this.wallpaperView.setImageUrl(path);
            this.initPages();
         } catch (Exception ex) {
            ex.printStackTrace();
            SystemInfoLogger.writeLog("CoverViewContainer", "inflate float_cover fail");
            Process.killProcess(Process.myPid());
         }
         this.playerControl = new PlayerViewController(this.messagePage);
         this.layoutControl = new NormalLayoutControl(this.messagePage, this.playerControl);
         this.bottomControl = new CoverBottomControl(this.messagePage, this.playerControl);
         this.messageControl = new MessageLayoutControl(this.messagePage, this.playerControl);
         // The debug control exists only when this file is present; otherwise debugControl stays
         // null.
         if(StorageCheckUtil.fileExists("/sdcard/_test_file_video_info.txt")) {
            this.debugControl = new DebugModeControl(this.messagePage);
         }
         this.initWidgets();
         this.applyNavPadding();
      }
   }

   /**
    * The pager gets two views: position 0 from R.layout.b8 and position 1 the message page, which
    * is selected first.
    */
   private void initPages() {
      this.pager = (ViewPager)this.rootView.findViewById(R.id.h9);
      View view = LayoutInflater.from(this.getContext()).inflate(R.layout.b8, this.rootView, false);
      this.pages.add(view);
      this.messagePage = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.bb, this.rootView, false);
      this.pages.add(this.messagePage);
      this.pager.setAdapter(new PagerAdapter() {
         @Override
         public int getCount() {
            return CoverViewContainer.this.pages.size();
         }

         @Override
         public void destroyItem(ViewGroup container, int pos, Object obj) {
            // Views live in pages and are reused, so destroyItem only detaches the view and
            // instantiateItem re-adds the same instance.
            container.removeView((View) CoverViewContainer.this.pages.get(pos));
         }

         @Override
         public Object instantiateItem(ViewGroup container, int pos) {
            container.addView((View) CoverViewContainer.this.pages.get(pos));
            return CoverViewContainer.this.pages.get(pos);
         }

         @Override
         public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
         }
      });
      this.pager.setCurrentItem(1);
      this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            // Landing on page 0 sends message 100 through CoverManager, which the handler turns
            // into unlock().
            if (position == 0) {
               CoverManager.getInstance().sendDefaultMessage();
            }
         }

         @Override
         public void onPageScrollStateChanged(int scrollState) {
         }
      });
   }

   /**
    * On KitKat and later, outside float window mode, pads the bottom of two message-page views by
    * the navigation bar height; a 96-pixel bar gives 96 pixels of padding.
    */
   private void applyNavPadding() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !CoverControlModeUtils.isFloatWindowMode()) {
         int h = NavBarDetector.getNavigationBarHeight(App.getInstance());
         messagePage.findViewById(R.id.ku).setPadding(0, 0, 0, h);
         messagePage.findViewById(R.id.kv).setPadding(0, 0, 0, h);
      }
   }
   /**
    * busy is true only for the span between these two set calls.
    */
   public void refreshCover() {
      this.busy.set(true);
      SimUtil.logEvent("CoverViewContainer -- refreshCover -- mSlideControl.refresh");
      this.busy.set(false);
   }

   /**
    * Starts DismissKeyguardActivity unless LockerService reports a call in progress. The stop,
    * detach and cleanup steps run only while rootView exists and the cover is showing. Hiding the
    * keyguard and unregistering from CoverManager always run, and after that CoverManager calls do
    * nothing.
    */
   public void removeCover(int reason, Runnable callback) {
      SystemInfoLogger.writeLog("CoverViewContainer", "removeCoverIntern:" + reason);
      Context context = this.getContext();
      if(!LockerService.isCallBusy(context)) {
         DismissKeyguardActivity.start(context);
      }

      if(this.rootView != null && CoverState.isShowing()) {
         this.onStopShowView(reason);
         this.resetAttached();
         this.finishRemoval(reason);
      }

      this.onCoverRemoved();
      this.hideKeyguard();
      CoverManager.getInstance().clearContainer();
   }

   /**
    * Skipped when ActivityLauncher reports that the system keyguard is kept; otherwise the
    * keyguard is hidden only if it is currently locked.
    */
   private void hideKeyguard() {
      if(!ActivityLauncher.keepsSystemKeyguard()) {
         App app = App.getInstance();
         if(KeyguardUtils.isKeyguardLocked(app)) {
            KeyguardUtils.hideKeyguard(app, true);
            SystemInfoLogger.writeLog("CoverViewContainer", "hideKeyGuardView CoverViewContainer");
         }
      }
   }
   private void onCoverRemoved() {
   }
   /**
    * dispatchIndex(reason) reaches CoverStateWidgetHost.onIndexSelected, which unregisters the
    * battery monitor and clears its listeners. It also cleans up video files, dismisses any guide
    * and marks settings not ready, undoing setReady(true) from addCover.
    */
   private void finishRemoval(int reason) {
      this.hideRootView();
      this.stateWidgetManager.dispatchIndex(reason);
      VideoInfoModel.getInstance().cleanupHistoryFiles();
      VideoInfoModel.getInstance().deleteInvalidCustomVideos();
      if(GuideOverlayManager.getInstance().hasGuide()) {
         GuideOverlayManager.getInstance().dismiss(false);
      }

      GuideOverlayManager.reset();
      LockerSettings.getInstance().setReady(false);
   }
   private void hideRootView() {
      this.rootView.setVisibility(View.GONE);
   }

   /**
    * Any throwable from the call is printed and swallowed.
    */
   public void clearImageCache() {
      try {
         h.e();
      } catch (Throwable ex) {
         ex.printStackTrace();
      }

   }
   public void onDetach() {
   }

   /**
    * False until initCoverView has created the message control.
    */
   public boolean isMessageLayoutVisible() {
      return this.messageControl != null && this.messageControl.isShowingMessages();
   }
   /**
    * Holds the container weakly so the service connection does not keep it alive; if the container
    * has been collected, onConnected does nothing.
    */
   private static class ContainerCallback implements ServiceConnector.Listener {
      private WeakReference<CoverViewContainer> containerRef;

      public ContainerCallback(CoverViewContainer container) {
         this.containerRef = new WeakReference<CoverViewContainer>(container);
      }

      @Override
      public void onConnected() {
         CoverViewContainer container = this.containerRef.get();
         if(container != null) {
            container.detachBinder();
         }

      }
   }

   /**
    * Remembers whether it disabled the message layout, so each change is applied once. Step 1
    * disables the layout, and step 0 re-enables it only if this observer disabled it. Other steps,
    * and any call while the cover is not showing, are ignored.
    */
   private class StateChangeObserver implements CoverBrightControl.BrightnessStepListener {
      private boolean hidden = false;

      @Override
      public void onBrightnessStep(int status, int step) {
         if(CoverState.isShowing()) {
            if(step == 1) {
               if(!this.hidden) {
                  this.hidden = true;
                  CoverViewContainer.this.setMessageLayoutEnabled(false);
               }
            } else if(step == 0 && this.hidden) {
               this.hidden = false;
               CoverViewContainer.this.setMessageLayoutEnabled(true);
            }

         }
      }
   }

   /**
    * Looks up the container on each message through a weak reference. Messages arriving after the
    * container is collected, null messages and unlisted codes are dropped.
    */
   private static class MessageHandlerImpl extends Handler {
      private final WeakReference<CoverViewContainer> containerRef;
      private CoverViewContainer container;

      public MessageHandlerImpl(CoverViewContainer container) {
         this.containerRef = new WeakReference<CoverViewContainer>(container);
      }

      @Override
      public void handleMessage(Message msg) {
         this.container = this.containerRef.get();
         if (this.container != null && msg != null) {
            switch(msg.what) {
               case 6:
                  this.container.onTimeout(3000L);
                  break;
               case 18:
                  this.container.rebindBinder();
                  break;
               case 19:
                  this.container.applyFlags(true);
                  break;
               // Runs the CoverRunnable attached by CoverManager.postDelayedRunnable, if any, then
               // unlocks; the plain 100 from sendDefaultMessage only unlocks.
               case 100:
                  if (msg.obj != null && msg.obj instanceof CoverRunnable) {
                     ((CoverRunnable) msg.obj).run();
                  }

                  this.container.unlock();
                  break;
               // 1001 falls through to 1002/1007, which fall through to the state update
               case 1001:
                  this.container.onIdle();
               case 1002:
               case 1007:
                  this.container.applyFlags(false);
               // For example, 1002 first applies flags off and then updates the state, while 1004
               // only updates the state.
               case 1003:
               case 1004:
               case 1005:
               case 1006:
               case 1008:
                  this.container.updateState(msg.what);
                  break;
               case 1009:
                  this.container.relayoutCover();
                  break;
               case 17:
                  this.container.onPause();
                  break;
            }
         }

      }
   }
}
