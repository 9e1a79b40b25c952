/*
 * Drives AdManager end to end under Robolectric, with StandInAdapter platforms built from JSON or
 * from PlatformConfig lists, and checks the events that come back. The test class is itself the
 * listener: each callback appends "event adType platformName" to events, so assertions compare the
 * exact order of callbacks. StandInAdapter answers through the main looper, so tests call idle
 * before looking at results. The service test instead polls with await, because its replies come
 * from network threads and a local ConfigServer. tearDown resets the static log switch and plug-in
 * loader that some tests change.
 */
package com.obtabex.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtabex.networks.core.IAdEventListener;
import com.obtabex.networks.core.PlatformAdapter;
import com.obtabex.sdk.util.LogUtil;
import com.obtabex.sdk.util.PluginLoader;
import com.obtabex.stubs.ConfigServer;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest implements IAdEventListener {
   private final List<String> events = new ArrayList<String>();
   private Activity activity;
   private AdManager ads;

   @Before
   public void setUp() {
      activity = Robolectric.buildActivity(Activity.class).setup().get();
      // A new manager instead of getInstance keeps one test's platforms and request counters out
      // of the next.
      ads = new AdManager();
   }

   @After
   public void tearDown() {
      // LogUtil.enabled and PluginLoader.classLoader are static, so changes made by one test would
      // otherwise carry into later ones.
      LogUtil.setEnabled(true);
      PluginLoader.classLoader = null;
   }

   /** A stand-in platform; a null key1 makes its loads fail. */
   private static String platform(String name, int priority, String key1) {
      return "{\"class\":\"com.obtabex.stubs.StandInAdapter\",\"priority\":" + priority + ",\"param\":\"" + name + "\""
            + (key1 != null ? ",\"key1\":\"" + key1 + "\"" : "") + "}";
   }

   private void init(String extra, int rateModel, String... platforms) throws Exception {
      // extra goes right after the opening brace, so it must end with a comma, as "status":1,
      // does.
      ads.initFromJSON(activity, "{" + extra + "\"isTesting\":true,\"rateModel\":" + rateModel + ",\"platforms\":[" + String.join(",", platforms) + "]}", this);
   }

   private void idle() {
      // Runs the tasks StandInAdapter posted to the main looper, which is where its load results
      // are delivered.
      shadowOf(Looper.getMainLooper()).idle();
   }

   private void record(String event, int adType, PlatformAdapter adapter) {
      events.add(event + " " + adType + " " + (adapter != null ? adapter.getPlatformName() : null));
   }

   public void onAdClicked(int adType, Object data, PlatformAdapter adapter) { record("onAdClicked", adType, adapter); }
   public void onAdClosed(int adType, Object data, PlatformAdapter adapter) { record("onAdClosed", adType, adapter); }
   public void onAdOpened(int adType, Object data, PlatformAdapter adapter) { record("onAdOpened", adType, adapter); }
   public void onLoadedFail(int adType, Object data, PlatformAdapter adapter) { record("onLoadedFail", adType, adapter); }
   public void onLoadedSuccess(int adType, Object data, PlatformAdapter adapter) { record("onLoadedSuccess", adType, adapter); }
   public void onOtherEvent(String eventName, int adType, Object data, PlatformAdapter adapter) { record(eventName, adType, adapter); }

   @Test
   public void initFromJSONCreatesTheConfiguredPlatforms() throws Exception {
      init("", AdManager.MODEL_PRIORITY, platform("low", 1, "u"), platform("high", 2, "u"));
      assertTrue(ads.isConfigInited());
      // Sorted by priority, high (2) comes before low (1), so the first banner request gets high.
      assertEquals("high", ads.getCurrentPlatform(0).getPlatformName());
   }

   @Test
   public void badConfigThrows() throws Exception {
      for(String json : Arrays.asList(null, "", "{\"isTesting\":true,\"rateModel\":0,\"platforms\":[{\"priority\":1}]}")) {
         try {
            ads.initFromJSON(activity, json, this);
            throw new AssertionError("no exception for " + json);
         } catch (Exception ex) {
            // Null and empty text must fail with some other exception. The third config parses,
            // but its platform has no class, which must give a JSONException.
            assertEquals(json != null && !json.isEmpty(), ex instanceof JSONException);
         }
      }
      assertFalse(ads.isConfigInited());
   }

   @Test
   public void initWithConfigLeavesOutAClassThatCannotBeCreated() {
      ArrayList<PlatformConfig> platforms = new ArrayList<PlatformConfig>();
      // Priority 5 sorts first, but Class.forName fails, so only StandInAdapter is kept. Both
      // requests, with counter values 0 and 1 taken modulo one adapter, return it.
      platforms.add(new PlatformConfig("com.example.NoSuchAdapter", 5, "u", null, "missing"));
      platforms.add(new PlatformConfig("com.obtabex.stubs.StandInAdapter", 1, "u", null, "standin"));
      ads.initWithConfig(activity, true, AdManager.MODEL_PRIORITY, platforms, this);
      assertEquals("standin", ads.getCurrentPlatform(1).getPlatformName());
      assertEquals("standin", ads.getCurrentPlatform(1).getPlatformName());
   }

   @Test
   public void initWithConfigUsesAdaptersBesideAQqPlugin() {
      // The qq file is never written. The test checks only that a plug-in loader gets installed
      // and that StandInAdapter, reached through the parent loader, still serves video.
      ads.pluginFile.put("qq", new File(activity.getCacheDir(), "qq.apk").getPath());
      ArrayList<PlatformConfig> platforms = new ArrayList<PlatformConfig>();
      platforms.add(new PlatformConfig("com.obtabex.stubs.StandInAdapter", 1, "u", null, "standin"));
      ads.initWithConfig(activity, false, AdManager.MODEL_PRIORITY, platforms, this);
      ads.loadVideo();
      idle();
      assertNotNull(PluginLoader.classLoader);
      assertEquals(Arrays.asList("onLoadedSuccess 3 standin"), events);
   }

   @Test
   public void bannerIsShownInAContainerOverTheContentAndRemoved() throws Exception {
      init("", AdManager.MODEL_PRIORITY, platform("standin", 1, "u"));
      ads.showBannerABS(10, 20, 0);
      idle();
      ViewGroup content = activity.findViewById(android.R.id.content);
      // The container AdManager adds is expected as the last child of the content view, on top of
      // the activity's layout.
      RelativeLayout container = (RelativeLayout)content.getChildAt(content.getChildCount() - 1);
      TextView banner = (TextView)container.getChildAt(0);
      assertEquals("Ad standin", banner.getText().toString());
      // StandInAdapter sets margins (x, y, x, y), so a y of 20 becomes the top margin.
      assertEquals(20, ((ViewGroup.MarginLayoutParams)banner.getLayoutParams()).topMargin);
      banner.performClick();
      assertEquals(Arrays.asList("onLoadedSuccess 0 standin", "onAdClicked 0 standin"), events);
      ads.showRelationBanner(0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM);
      // Still one child, so the first banner does not stay beside the new bottom-aligned one.
      assertEquals(1, container.getChildCount());
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getChildAt(0).getLayoutParams();
      assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
      ads.removeBanner();
      assertEquals(0, container.getChildCount());
   }

   @Test
   public void bannerRetryUsesTheActivityOfTheFirstBanner() throws Exception {
      // a (priority 2, no key1) is asked first and fails. The retry on b must build its view in
      // other, the activity passed with the first call, not in the setUp activity.
      init("", AdManager.MODEL_PRIORITY, platform("a", 2, null), platform("b", 1, "u"));
      Activity other = Robolectric.buildActivity(Activity.class).setup().get();
      ads.showBannerABS(0, 0, 0, other);
      idle();
      ViewGroup content = other.findViewById(android.R.id.content);
      RelativeLayout container = (RelativeLayout)content.getChildAt(content.getChildCount() - 1);
      assertEquals(Arrays.asList("onLoadedFail 0 a", "onLoadedSuccess 0 b"), events);
      assertEquals(other, container.getChildAt(0).getContext());
   }

   @Test
   public void interstitialLoadsAndShowsOnce() throws Exception {
      init("", AdManager.MODEL_PRIORITY, platform("standin", 1, "u"));
      ads.loadInterstitial();
      // False until idle, because StandInAdapter posts its load result to the looper.
      assertFalse(ads.isInterstitialReady());
      idle();
      assertTrue(ads.isInterstitialReady());
      ads.showInterstitial();
      assertFalse(ads.isInterstitialReady());
      assertEquals(Arrays.asList("onLoadedSuccess 1 standin", "onAdOpened 1 standin"), events);
   }

   @Test
   public void appWallLoadsAndShows() throws Exception {
      init("", AdManager.MODEL_PRIORITY, platform("standin", 1, "u"));
      ads.loadAppWall();
      idle();
      assertTrue(ads.isAppWallReady());
      ads.showAppWall(activity);
      assertEquals(Arrays.asList("onLoadedSuccess 2 standin", "onAdOpened 2 standin"), events);
   }

   @Test
   public void videoLoadsAndShows() throws Exception {
      init("", AdManager.MODEL_PRIORITY, platform("standin", 1, "u"));
      ads.loadVideo();
      idle();
      assertTrue(ads.isVideoReady());
      ads.showVideo();
      assertEquals(Arrays.asList("onLoadedSuccess 3 standin", "onAdOpened 3 standin"), events);
   }

   @Test
   public void failedLoadIsRetriedOnTheNextPlatformUntilTheBudgetRunsOut() throws Exception {
      init("", AdManager.MODEL_PRIORITY, platform("b", 1, null), platform("a", 2, null));
      ads.loadInterstitial();
      idle();
      // Both platforms fail in the order a, b, then a again: three failures in all, the first try
      // and two retries, after which no more loads are made.
      assertEquals(Arrays.asList("onLoadedFail 1 a", "onLoadedFail 1 b", "onLoadedFail 1 a"), events);
   }

   @Test
   public void eventOfAReplacedAdapterIsDropped() throws Exception {
      init("", AdManager.MODEL_PRIORITY, platform("a", 2, "u"), platform("b", 1, "u"));
      ads.loadInterstitial();
      // The second call asks b, next in turn, before either result is delivered. a's success then
      // arrives from an adapter that is no longer current, and it is not passed on.
      ads.loadInterstitial();
      idle();
      assertEquals(Arrays.asList("onLoadedSuccess 1 b"), events);
   }

   @Test
   public void priorityModelGoesDownThePrioritiesAndWrapsRound() throws Exception {
      // Given in the order c, a, b but sorted to a (3), b (2), c (1); four requests wrap back
      // round to a.
      init("", AdManager.MODEL_PRIORITY, platform("c", 1, "u"), platform("a", 3, "u"), platform("b", 2, "u"));
      StringBuilder order = new StringBuilder();
      for(int i = 0; i < 4; ++i) {
         order.append(ads.getCurrentPlatform(1).getPlatformName());
      }
      assertEquals("abca", order.toString());
   }

   @Test
   public void weightModelPicksInProportionToPriority() throws Exception {
      init("", AdManager.MODEL_WEIGHT, platform("a", 3, "u"), platform("b", 1, "u"));
      int picksOfA = 0;
      for(int i = 0; i < 400; ++i) {
         picksOfA += ads.getCurrentPlatform(1).getPlatformName().equals("a")?1:0;
      }
      // Weights 3 and 1 give an expected 300 of 400. The standard deviation is about 8.7, so the
      // 250 to 350 window spans nearly six of them on each side.
      assertTrue("a picked " + picksOfA + " of 400", picksOfA > 250 && picksOfA < 350);
   }

   @Test
   public void status1PausesEveryRequest() throws Exception {
      init("\"status\":1,", AdManager.MODEL_PRIORITY, platform("standin", 1, "u"));
      ads.loadInterstitial();
      idle();
      assertFalse(ads.isInterstitialReady());
      // The only callback is adPaused, with type 2 and no adapter, and the interstitial never
      // becomes ready.
      assertEquals(Arrays.asList("adPaused 2 null"), events);
   }

   @Test
   public void setEnableLogSilencesDebugLinesOnceConfigured() throws Exception {
      init("", AdManager.MODEL_PRIORITY, platform("standin", 1, "u"));
      ads.loadInterstitial();
      int logged = ShadowLog.getLogsForTag(AdManager.TAG).size();
      assertTrue(logged > 0);
      AdManager.setEnableLog(false);
      ads = new AdManager();
      init("", AdManager.MODEL_PRIORITY, platform("standin", 1, "u"));
      ads.loadInterstitial();
      // After logging is switched off, a new manager and a new load add nothing under AdManager's
      // tag.
      assertEquals(logged, ShadowLog.getLogsForTag(AdManager.TAG).size());
   }

   private void await(List<String> seen, String event) throws InterruptedException {
      // Waits up to 100 turns of 50 ms, five seconds in all, idling the looper on each turn so
      // callbacks posted from network threads run.
      for(int i = 0; i < 100 && !seen.contains(event); ++i) {
         Thread.sleep(50);
         idle();
      }
      assertTrue(seen + " lacks " + event, seen.contains(event));
   }

   @Test
   public void initFromObtabexServiceFetchesTheConfigAndReportsEvents() throws Exception {
      // Port 0 lets the system pick a free port. The folder, read relative to the working
      // directory, is where ConfigServer looks for <appkey>.json.
      ConfigServer server = new ConfigServer(0, Paths.get("stubs/configs"));
      try {
         ads.wsetWebRoot("http://" + server.server.getAddress().getHostString() + ":" + server.server.getAddress().getPort());
         ads.wsetSDKVersionName("1.0");
         // There is no unknown.json, so the server answers 404, the config comes back null and
         // initObtabexFailed is reported with no adapter.
         ads.initFromObtabexService(activity, "unknown", this, true);
         await(events, "initObtabexFailed 2 null");
         assertFalse(ads.isConfigInited());

         ads.initFromObtabexService(activity, "demo", this, true);
         // Called before the config has arrived, yet the test expects the load to end in success
         // from standin-a.
         ads.loadInterstitial();
         await(events, "onLoadedSuccess 1 standin-a");
         assertTrue(events.contains("initObtabexSuccess 2 null"));
         // The report is sent from its own thread, so it is awaited separately; its query carries
         // the key from the last loadConfig.
         await(server.events, "appkey=demo&platform=standin-a&adtype=1&event=onLoadedSuccess");
      } finally {
         server.server.stop(0);
         ads.wsetWebRoot(null);
      }
   }
}
