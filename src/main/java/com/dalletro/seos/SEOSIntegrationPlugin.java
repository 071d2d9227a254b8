/*
 * Bridges a Cordova JavaScript layer to the ASSA ABLOY Mobile Keys SDK: it sets up endpoints,
 * lists their keys, controls Bluetooth/NFC scanning and forwards reader events. pluginInitialize
 * must run first, because it creates the event map, requests permissions, initializes the SDK
 * singleton and registers this object as the reader connection listener. execute parses each
 * action's arguments on the calling thread and then runs endpoint work on Cordova's thread pool
 * and scanning on the UI thread. JavaScript registers one callback per event name in the shared
 * events map, and the listener methods look up that callback to send kept-alive results.
 */
package com.dalletro.seos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.SeamlessOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.TwistAndGoOpeningTrigger;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is both the reader connection listener, through the receiver registered in
 * pluginInitialize, and the mobile keys listener, through the addListener call in updateEndpoint.
 */
public class SEOSIntegrationPlugin extends CordovaPlugin implements ReaderConnectionListener, MobileKeysListener {

    /**
     * The permission for using NFC
     */
    public static final String NFC_PERM = "android.permission.NFC";
    /**
     * The permission for using Bluetooth
     */
    public static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";
    /**
     * The permission for using Bluetooth administration
     */
    public static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    /**
     * The permission for using location data
     */
    public static final String FINE_LOCATION_PERM = "android.permission.ACCESS_FINE_LOCATION";
    public static final String COARSE_LOCATION_PERM = "android.permission.ACCESS_COARSE_LOCATION";

    public static final String CHANNEL_ID = "unlock";

    /**
     * Each request code is assigned from the one above, so all five resolve to the same value, 10.
     */
    public static final Integer NFC_CODE = 10;
    public static final Integer BLUETOOTH_CODE = NFC_CODE;
    public static final Integer BLUETOOTH_ADMIN_CODE = BLUETOOTH_CODE;
    public static final Integer FINE_LOCATION_CODE = BLUETOOTH_ADMIN_CODE;
    public static final Integer COARSE_LOCATION_CODE = FINE_LOCATION_CODE;

    /**
     * Passed to the SDK as the application ID in pluginInitialize.
     */
    static final String APP_ID = "<APPLICATION_ID>";
    static final String APP_DESCRIPTION = "We work with AssaAbbloy locks";

    static final String LOG_TAG = "SeosPlugin";

    /**
     * These names are the keys JavaScript passes to addEventListener. Each one is read by exactly
     * one listener method, except that onReaderConnectionClosed picks between dooropen and
     * disconnectreader.
     */
    static final String EVENT_TERMINATE_ENDPOINT = "terminateendpoint";
    static final String EVENT_CONNECT_READER = "connectreader";
    static final String EVENT_CONNECT_READER_FAIL = "connectreaderfail";
    static final String EVENT_DOOR_OPEN = "dooropen";
    static final String EVENT_DISCONNECT_READER = "disconnectreader";

    /**
     * Set only in pluginInitialize. The three getters at the end dereference it, so no action may
     * run before initialization.
     */
    private MobileKeysApi mobileKeysApi;
    /**
     * Registered in pluginInitialize and unregistered in onDestroy; onDestroy assumes
     * initialization completed.
     */
    private ReaderConnectionCallback readerConnectionCallback;

    /**
     * Maps each event name to one callback context. It is written from Cordova's thread pool and
     * read by the listener methods, hence the concurrent map.
     */
    public ConcurrentHashMap<String, CallbackContext> events;

  /**
   * Returns true for the five known actions and false for any other, which Cordova reports as an
   * unknown action. Arguments are read before scheduling, so a missing or mistyped argument throws
   * JSONException out of execute and nothing is scheduled.
   */
  @Override
  public boolean execute(final String action, final JSONArray args,
      final CallbackContext callbackContext) throws JSONException {

      if ("addEventListener".equals(action)) {

          // The event name, such as "dooropen". No reply is sent for the registration itself; the
          // context is kept for later events.
          final String type = args.getString(0);

          cordova.getThreadPool().execute(new Runnable() {
              public void run() {
                  addEventListener(type, callbackContext);
              }
          });
          return true;
      }
      else if ("isSetup".equals(action)) {
          cordova.getThreadPool().execute(new Runnable() {
              public void run() {
                  isSetup(callbackContext);
              }
          });
          return true;
      }
      else if ("setupEndpoint".equals(action)) {

          // The activation code is handed unchanged to the SDK's endpointSetup.
          final String activationCode = args.getString(0);

          cordova.getThreadPool().execute(new Runnable() {
              public void run() {
                  setupEndpoint(activationCode, callbackContext);
              }
          });
          return true;
      }
      else if ("updateEndpoint".equals(action)) {
          cordova.getThreadPool().execute(new Runnable() {
              public void run() {
                  updateEndpoint(callbackContext);
              }
          });
          return true;
      }
      else if ("scan".equals(action)) {
          // Expected arguments: an enable flag, an array of opening type names and an array of
          // integer lock service codes. The scan action never replies on callbackContext.
          final boolean enable = args.getBoolean(0);
          final JSONArray supportedOpeningType = args.getJSONArray(1);
          final JSONArray lockServiceCodes = args.getJSONArray(2);

          cordova.getActivity().runOnUiThread(new Runnable() {
              public void run() {
                  scan(enable, supportedOpeningType, lockServiceCodes);
              }
          });

          return true;
      }

      return false;

  }

  @Override
  public void pluginInitialize() {


      // Order matters here: the events map must exist before the receiver is registered, because
      // any reader event will look up a callback in it.
      Log.i(LOG_TAG, "Starting SEOS initialization!");

      events = new ConcurrentHashMap<>();

      // Permission requests are asynchronous, and initialization below proceeds without waiting
      // for the user's answer.
      askPermissions();

      // Starts with an empty trigger array; scan clears and fills the root triggers each time
      // scanning is enabled.
      ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(new OpeningTrigger[] {}, 1)
              .setBluetoothModeIfSupported(BluetoothMode.DUAL)
              .build();
      /*
       * Define API configuration instance that is passed to Mobile Keys SDK at initialization
       */
      ApiConfiguration apiConfiguration = new ApiConfiguration.Builder()
              .setApplicationId(APP_ID)
              .setApplicationDescription(APP_DESCRIPTION)
              .setNfcParameters(
                      new NfcConfiguration.Builder()
                              .unsafe_setAttemptNfcWithScreenOff(false)
                              .build())
              .build();

      mobileKeysApi = MobileKeysApi.getInstance();

      mobileKeysApi.initialize(
              cordova.getActivity().getApplicationContext(),
              apiConfiguration,
              scanConfiguration);

      // Fails plugin startup before the receiver is registered if the SDK did not initialize.
      if (!mobileKeysApi.isInitialized()) {
          throw new IllegalStateException();
      }

      readerConnectionCallback = new ReaderConnectionCallback(cordova.getActivity().getApplicationContext());

      // From here the SDK delivers reader events to onReaderConnectionOpened,
      // onReaderConnectionClosed and onReaderConnectionFailed.
      readerConnectionCallback.registerReceiver(this);

  }

  @Override
  public void onDestroy() {
      // Releases the receiver registered in pluginInitialize.
      readerConnectionCallback.unregisterReceiver();
  }

  /**
   * Requests only the permissions not already held, each with the shared code 10.
   */
  private void askPermissions(){


      if(!cordova.hasPermission(NFC_PERM))
          cordova.requestPermission(this, NFC_CODE, NFC_PERM);
      if(!cordova.hasPermission(BLUETOOTH_PERM))
          cordova.requestPermission(this, BLUETOOTH_CODE, BLUETOOTH_PERM);
      if(!cordova.hasPermission(BLUETOOTH_ADMIN_PERM))
          cordova.requestPermission(this, BLUETOOTH_ADMIN_CODE, BLUETOOTH_ADMIN_PERM);
      if(!cordova.hasPermission(FINE_LOCATION_PERM))
          cordova.requestPermission(this, FINE_LOCATION_CODE, FINE_LOCATION_PERM);
      if(!cordova.hasPermission(COARSE_LOCATION_PERM))
          cordova.requestPermission(this, COARSE_LOCATION_CODE, COARSE_LOCATION_PERM);

  }

  /**
   * Replies in one of three shapes: the key array when setup is complete, the boolean false when
   * it is not, and an empty JSON object with OK status when any exception is thrown.
   */
  private void isSetup(CallbackContext callbackContext){

      /*
       * Check if endpoint setup is completed.
       */
      try {
          if (getMobileKeys().isEndpointSetupComplete()) {

              // Calls getMobileKeys twice, so any failure in listing the keys lands in the catch
              // below.
              PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, getMobileKeysJSON(getMobileKeys().listMobileKeys()));

              callbackContext.sendPluginResult(pluginResult);
          }
          else{

              PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, false);

              callbackContext.sendPluginResult(pluginResult);

          }
      } catch (Exception e) {
          // getLocalizedMessage can return null, and Log.e needs a message; the reply is sent only
          // after this log line.
          Log.e(LOG_TAG, e.getLocalizedMessage());

          callbackContext.success(new JSONObject());
      }
  }

  /**
   * Replies asynchronously through the SDK callback. Completion sends the current key list, a
   * failure sends an error with the SDK message, and a listing failure after success becomes an
   * ERROR result.
   */
  private void setupEndpoint(String activationCode, CallbackContext callbackContext){

      Log.i(LOG_TAG, "Got setupEndpoint!");

      MobileKeysCallback mobileKeysCallback = new MobileKeysCallback() {
          @Override
          public void handleMobileKeysTransactionCompleted() {
              PluginResult pluginResult;
              try {
                  pluginResult = new PluginResult(PluginResult.Status.OK, getMobileKeysJSON(getMobileKeys().listMobileKeys()));
              } catch (MobileKeysException e) {
                  pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
              }
              callbackContext.sendPluginResult(pluginResult);
          }

          @Override
          public void handleMobileKeysTransactionFailed(final MobileKeysException exception) {
              callbackContext.error(exception.getLocalizedMessage());
          }
      };

      /*
       * Perform endpoint setup with the activation code. The provided
       * callback (
       * MobileKeysCallback
       * ) is invoked when the operation completes or fails.
       */
      getMobileKeys().endpointSetup(mobileKeysCallback, activationCode);

  }

  /**
   * Registers this object as a MobileKeysListener before starting the update, so
   * onMobileKeysChanged can detect a terminated endpoint. That method removes the listener after
   * an event of type 1.
   */
  private void updateEndpoint(CallbackContext callbackContext){

      Log.i(LOG_TAG, "Got updateEndpoint!");

      getMobileKeys().addListener(this);

      MobileKeysCallback mobileKeysCallback = new MobileKeysCallback() {
          @Override
          public void handleMobileKeysTransactionCompleted() {
              PluginResult pluginResult;
              try {
                  // The reply holds the key list as it is after the update, not as it was before.
                  pluginResult = new PluginResult(PluginResult.Status.OK, getMobileKeysJSON(getMobileKeys().listMobileKeys()));
              } catch (MobileKeysException e) {
                  pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
              }
              callbackContext.sendPluginResult(pluginResult);
          }

          @Override
          public void handleMobileKeysTransactionFailed(final MobileKeysException exception) {
              callbackContext.error(exception.getLocalizedMessage());
          }
      };

      /*
       * Perform endpoint update. The provided
       * callback (
       * MobileKeysCallback
       * ) is invoked when the operation completes or fails.
       */
      getMobileKeys().endpointUpdate(mobileKeysCallback);

  }

  // helpers
  private JSONArray getMobileKeysJSON(List<MobileKey> mobileKeys){

      // Builds one object per key in list order, so an empty list gives []. If any put throws, the
      // partly filled object is still appended, keeping the array the same length as the list.
      JSONArray jsonMobileKeys = new JSONArray();

      // ISO-8601 instants in UTC, with three-digit milliseconds: 'Z' is a literal letter, so the
      // format's time zone must be UTC.
      SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      defaultFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

      for (MobileKey mobileKey: mobileKeys){
          JSONObject object = new JSONObject();
          try {

              object.put("active",mobileKey.isActivated());
              object.put("keyId",mobileKey.getIdentifier().value());
              object.put("externalId",mobileKey.getExternalId());
              // Begin and end dates pass through the UTC formatter set up above, so device time
              // zone never changes the output.
              object.put("beginDate",defaultFormat.format(mobileKey.getBeginDate().getTime()));
              object.put("endDate",defaultFormat.format(mobileKey.getEndDate().getTime()));
              object.put("label",mobileKey.getLabel());
              object.put("configUrl",mobileKey.getConfigurationURL());
              object.put("readbackUrl",mobileKey.getReadbackURL());
              object.put("issuer",mobileKey.getIssuer());
              object.put("keyType",mobileKey.getType());
              object.put("cardNumber",mobileKey.getCardNumber());

          } catch (JSONException e) {
              // The error is only printed, and the remaining fields of this key are skipped.
              e.printStackTrace();
          }
          jsonMobileKeys.put(object);
      }

      return jsonMobileKeys;
  }

  private void scan(boolean enabled, JSONArray supportedOpeningType, JSONArray lockServiceCodes)
  {
      // When enabling, it sets the scan mode and lock service codes, swaps in the requested
      // triggers, enables HCE and starts either background or foreground scanning. When disabling,
      // both arrays are ignored and the method only stops scanning and turns off HCE.
      Log.i(LOG_TAG, "Got scan call!");

      // Each enabling call replaces the opening triggers of the one before.
      if (enabled) {

          /*
           * Set scan mode of Scan configuration instance.
           */
          getScanConfiguration().setScanMode(ScanMode.OPTIMIZE_PERFORMANCE);

          /*
           * Configure lock service codes to be recognized.
           */
          getScanConfiguration().setLockServiceCodes(getLockServiceCodes(lockServiceCodes));

          // Configure opening triggers on the Scan configuration instance.
          getScanConfiguration().getRootOpeningTrigger().clear();
          // An empty type array leaves no root triggers; unknown names become seamless triggers.
          getScanConfiguration()
                  .getRootOpeningTrigger()
                  .addAll(getOpeningTriggerList(supportedOpeningType));

          // Enable use of Host Card Emulation
          getReaderConnectionController().enableHce();

          // If background scanning is not allowed, foreground scanning is used instead, and that
          // path needs a notification to show while it runs.
          if (getScanConfiguration().allowBackgroundScanning()) {
              getReaderConnectionController().startScanning();
          } else {
              Context applicationContext = cordova.getActivity().getApplicationContext();

              // NotificationChannel exists only from API 26, where a notification needs a channel
              // matching CHANNEL_ID.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  createNotificationChannel(applicationContext);
              }

              // VISIBILITY_SECRET keeps the notification off the lock screen, and setOnlyAlertOnce
              // stops repeat alerts when it is updated.
              Notification notification = new NotificationCompat.Builder(applicationContext, CHANNEL_ID)
                      .setSmallIcon(android.R.drawable.ic_lock_lock)
                      .setContentTitle("UnlockNotification Test Title")
                      .setContentText("UnlockNotification Test Text")
                      .setOnlyAlertOnce(true)
                      .setVisibility(Notification.VISIBILITY_SECRET)
                      .build();
              // Start scanning in the foreground
              getReaderConnectionController().startForegroundScanning(notification);
          }
      } else {
          // Stop scanning for locks.
          getReaderConnectionController().stopScanning();
          // Disable use of Host Card Emulation
          getReaderConnectionController().disableHce();
      }

  }

  /**
   * Running this on every enabling scan does not duplicate the channel, since creating an existing
   * channel ID does not add a second one. requireNonNull throws if the NotificationManager service
   * is unavailable.
   */
  private static void createNotificationChannel(Context applicationContext) {

      NotificationChannel channel =
              new NotificationChannel(
                      CHANNEL_ID, "UnlockNotificationChannel", NotificationManager.IMPORTANCE_LOW);

      Objects.requireNonNull(applicationContext.getSystemService(NotificationManager.class))
              .createNotificationChannel(channel);
  }

  /**
   * Maps an SDK status to the string JavaScript receives. REJECTED is reported as "KeyNotFound",
   * and any status not listed yields "Unknown"; a null status throws NullPointerException from the
   * switch.
   */
  private String getOpeningStatusString(OpeningStatus openingStatus){

      switch (openingStatus){
          case SUCCESS:
              return "Success";

          case BUSY:
              return "Busy";

          case TIMED_OUT:
              return "TimedOut";

          case REJECTED:
              return "KeyNotFound";

          case OUT_OF_RANGE:
              return "OutOfRange";

          case READER_ANTI_PASSBACK:
              return "ReaderAntiPassback";

          case READER_FAILURE:
              return "ReaderFailure";

          case MOTION_NOT_SUPPORTED:
              return "MotionNotSupported";

          case TAP_NOT_SUPPORTED:
              return "TapNotSupported";

          case BLUETOOTH_COMMUNICATION_FAILED:
              return "BluetoothCommunicationFailed";

          default:
              return "Unknown";

      }
  }

  /**
   * Only proximity, motion and seamless have names. Every other type, including the
   * APPLICATION_SPECIFIC that onReaderConnectionClosed passes, yields "unknown".
   */
  private String getOpeningTypeString(OpeningType openingType){
      switch (openingType){

          case PROXIMITY:
              return "proximity";

          case MOTION:
              return "motion";

          case SEAMLESS:
              return "seamless";

          default:
              return "unknown";

      }
  }

  /**
   * Turns a name from the scan arguments into a trigger: "motion" gives twist-and-go, "proximity"
   * gives tap, and "seamless", null or any other string gives a seamless trigger. These names
   * match those produced by getOpeningTypeString.
   */
  private OpeningTrigger getOpeningTrigger(String trigger) {

      if ("motion".equals(trigger))
          return new TwistAndGoOpeningTrigger(cordova.getActivity().getApplication());

      if ("seamless".equals(trigger))
          return new SeamlessOpeningTrigger();

      if ("proximity".equals(trigger))
          return new TapOpeningTrigger(cordova.getActivity().getApplication());

      // Default value
      return new SeamlessOpeningTrigger();
  }

  /**
   * Keeps input order. Entries that getString rejects are logged and skipped, so the list can be
   * shorter than the array.
   */
  private ArrayList<OpeningTrigger> getOpeningTriggerList(JSONArray trigger){

      ArrayList<OpeningTrigger> triggerList = new ArrayList<>();

      for (int i=0; i < trigger.length(); i++){
          try {
              triggerList.add(getOpeningTrigger(trigger.getString(i)));
          } catch (JSONException e) {
              Log.e(LOG_TAG,"JSON exception: " + e.getLocalizedMessage());

          }
      }

      return triggerList;
  }

  /**
   * The result always has the input's length. An entry that getInt rejects is logged and left as
   * 0, so [5, "x"] becomes {5, 0}.
   */
  private int[] getLockServiceCodes(JSONArray lockServiceCodes){

      int[] codes = new int[lockServiceCodes.length()];

      for (int i=0; i < lockServiceCodes.length(); i++){
          try {
              codes[i] = lockServiceCodes.getInt(i);
          } catch (JSONException e) {
              Log.e(LOG_TAG,"JSON exception: " + e.getLocalizedMessage());

          }
      }

      return codes;
  }

  /**
   * A later registration for the same name replaces the earlier callback, so only the most recent
   * listener receives that event.
   */
  private void addEventListener(String event,CallbackContext callbackContext){

      events.put(event, callbackContext);

  }

  // MobileKeysListener Methods
  @Override
  public void onMobileKeysChanged(int type) {
      // Only event type 1 is handled: check whether the endpoint is still set up
      if (type == 1) {
          // If the endpoint is no longer set up after the change, JavaScript is told through the
          // terminateendpoint event.
          try {
              if (!getMobileKeys().isEndpointSetupComplete()) {
                  onDidTerminateEndpoint();
              }
          } catch (MobileKeysException e) {
              // After this log line the listener is still removed, so a later update must register
              // it again.
              Log.e(LOG_TAG,"MobileKey Exception: " + e.getLocalizedMessage());
          }
          // Remove the listener when we don't need it anymore
          getMobileKeys().removeListener(this);
      }
  }

  // ReaderConnectionListener Methods
  @Override
  public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
      // If no callback is registered for connectreader, the event is dropped.
      CallbackContext callbackContext = events.get(EVENT_CONNECT_READER);

      if(callbackContext == null)
          return;

      // Reader connection opened
      JSONObject object = new JSONObject();
      try {
          // readerName and readerLocalName both come from getName and always carry the same value.
          object.put("readerUUID",reader.address());
          object.put("readerName",reader.getName());
          object.put("readerLocalName",reader.getName());
          object.put("openingType",getOpeningTypeString(openingType));
      } catch (JSONException e) {
          Log.e(LOG_TAG, "JSON Exception: " + e.getLocalizedMessage());
      }

      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, object);

      // Keeping the callback lets the same JavaScript function receive every later connection
      // event.
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);

  }

  @Override
  public void onReaderConnectionClosed(Reader reader, OpeningResult result) {
      // Success routes to dooropen with the status payload. Any other status routes to
      // disconnectreader with the status name.
      boolean isValid = result.getOpeningStatus() ==  OpeningStatus.SUCCESS;

      CallbackContext callbackContext;

      if(isValid)
          callbackContext = events.get(EVENT_DOOR_OPEN);
      else
          callbackContext = events.get(EVENT_DISCONNECT_READER);


      if(callbackContext == null)
          return;

      // Connection to reader closed
      JSONObject object = new JSONObject();
      try {
          object.put("readerUUID",reader.address());
          object.put("readerName",reader.getName());
          object.put("readerLocalName",reader.getName());
          // APPLICATION_SPECIFIC has no case in getOpeningTypeString, so this field is always
          // "unknown".
          object.put("openingType",getOpeningTypeString(OpeningType.APPLICATION_SPECIFIC));

          if (isValid) {
              // Arrays.toString renders the payload as text such as "[1, 2]", or "null" when there
              // is no payload.
              object.put("statusPayload", Arrays.toString(result.getStatusPayload()));

          }else {
              object.put("openingStatus", getOpeningStatusString(result.getOpeningStatus()));
          }


      } catch (JSONException e) {
          Log.e(LOG_TAG, "JSON Exception: " + e.getLocalizedMessage());
      }

      // Even a failed opening is sent with OK status; the failure is carried only by the event
      // name and the openingStatus field.
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, object);

      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);

  }

  @Override
  public void onReaderConnectionFailed(
          Reader reader, OpeningType openingType, OpeningStatus status) {

      // Fires only if JavaScript registered connectreaderfail; the payload adds the failure status
      // to the reader fields.
      CallbackContext callbackContext = events.get(EVENT_CONNECT_READER_FAIL);

      if(callbackContext == null)
          return;

      // reader connection failed
      JSONObject object = new JSONObject();
      try {
          object.put("readerUUID",reader.address());
          object.put("readerName",reader.getName());
          object.put("readerLocalName",reader.getName());
          object.put("openingType",getOpeningTypeString(openingType));
          object.put("openingStatus",getOpeningStatusString(status));
      } catch (JSONException e) {
          Log.e(LOG_TAG, "JSON Exception: " + e.getLocalizedMessage());
      }

      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, object);

      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);

  }

  // Notifies the registered listener that the endpoint is no longer set up.
  public void onDidTerminateEndpoint() {
    // Sends an OK result with no payload and keeps the callback, so termination can be reported
    // more than once.
    CallbackContext callbackContext = events.get(EVENT_TERMINATE_ENDPOINT);

    if(callbackContext != null){
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);

      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);

    }
  }

  /**
   * Each call asks mobileKeysApi again, so calling it before pluginInitialize throws
   * NullPointerException.
   */
  public MobileKeys getMobileKeys() {
      return mobileKeysApi.getMobileKeys();
  }

  public ReaderConnectionController getReaderConnectionController() {
      return mobileKeysApi.getReaderConnectionController();
  }

  /**
   * Returns the controller's live configuration; scan changes it in place, and those settings
   * persist across calls.
   */
  public ScanConfiguration getScanConfiguration() {
      return getReaderConnectionController().getScanConfiguration();
  }

}
