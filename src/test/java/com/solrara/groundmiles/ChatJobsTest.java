/*
 * Runs the app under Robolectric against a live back end and its XMPP chat server. It checks the
 * partner-device check at launch and the tutorial that follows it, and the certificate question
 * asked before the chat connects. It also covers a group room's chat and the reconnect after the
 * network drops. Helpers build the launcher, main screen and step service the way the system
 * would, and answer the dialog MemorizingActivity shows while a connection is made on a worker
 * thread. Every connection a test opens, plus the app's own, is collected in clients so the @After
 * method can close it. startServers must run before anything talks to the back end.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.webservices.ConnectivityReceiver;
import com.solrara.groundmiles.howtouse.SamsungTutorial;
import com.solrara.groundmiles.howtouse.SamsungTutorial2;
import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.BupaGroundMilesApp.PARAMETERS;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mygroups.MyGroupsFragment;
import com.solrara.groundmiles.mygroups.chat.ChatFragment;
import com.solrara.groundmiles.mygroups.data.WSMyGroups;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;
import com.solrara.groundmiles.util.XMPPConnectionUtils;
import com.solrara.groundmiles.util.mtm.MemorizingActivity;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The partner-device check and the group chat over XMPP: Prosody with stubs/prosody's config, started with the back
 * end, which makes each user's XMPP account. A second walker's chat client is plain Smack.
 */
public class ChatJobsTest extends AppTest {

	/**
	 * Connections the test opened itself; disconnect() adds the app's current one and closes them
	 * all, so no socket outlives a test.
	 */
	private final List<XMPPConnection> clients = new ArrayList<>();

	@After
	public void disconnect() throws Exception {
		// The app's connection is read at teardown rather than at creation because tests replace
		// it through a new start or a reconnect, and it may be null by then.
		clients.add(app().getConnection());
		for (XMPPConnection connection : clients) {
			// The null check skips a missing app connection, and isConnected skips ones a test
			// already dropped, such as atLogin or the one closed when the network went away.
			if (connection != null && connection.isConnected()) {
				connection.disconnect();
			}
		}
	}

	private static BupaGroundMilesApp app() {
		return (BupaGroundMilesApp) RuntimeEnvironment.getApplication();
	}

	/** Starts the back end with its chat server. */
	private static void startServers() throws Exception {
		AppRun.startBackEnd();
	}

	/**
	 * Waits for the app's question about the chat server's certificate, which nothing trusts yet, and answers it with a button of
	 * the question's dialog: BUTTON_POSITIVE accepts always, BUTTON_NEUTRAL once, BUTTON_NEGATIVE rejects.
	 */
	private static void answerCertificate(int button) {
		// The next started activity is only peeked until its intent names MemorizingActivity, so
		// waiting never consumes some other activity the app started first.
		AppRun.waitFor("the certificate question", () -> shadowOf(app()).peekNextStartedActivity() != null
				&& MemorizingActivity.class.getName().equals(shadowOf(app()).peekNextStartedActivity().getComponent().getClassName()));
		// The activity is built from the very intent the connecting thread started, so it gets
		// that intent's extras and shows the question dialog.
		Robolectric.buildActivity(MemorizingActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
		AlertDialog question = (AlertDialog) AppRun.shownDialog();
		// The question must show the certificate's SHA-256 fingerprint.
		assertTrue(shadowOf(question).getMessage().toString().contains("SHA-256"));
		// performClick returns true only when the button has a click listener, so this also proves
		// the button is wired.
		assertTrue(question.getButton(button).performClick());
		// Pending main-thread work runs here, so the answer takes effect before the test waits on
		// the connection.
		AppRun.idle(0);
	}

	/** The app's chat connection made as its loaders make it, off the main thread, with the certificate question answered (when button is set). */
	private static XMPPConnection connect(String user, Integer button) throws Exception {
		// makeConnection runs on its own thread, leaving this thread free to find and answer the
		// certificate question while the connection is still being made.
		FutureTask<XMPPConnection> connecting = new FutureTask<>(() -> XMPPConnectionUtils.makeConnection(app(), user));
		new Thread(connecting).start();
		// A null button means no question is expected, as happens once the server has been trusted
		// with BUTTON_POSITIVE.
		if (button != null) {
			answerCertificate(button);
		}
		AppRun.waitFor("the connection", connecting::isDone);
		// get() hands back makeConnection's result, which is null when it refuses or fails, or
		// rethrows its exception wrapped in an ExecutionException.
		return connecting.get();
	}

	/** Signs a user up at the back end; its account data. */
	private static JSONObject signUp(String name) throws Exception {
		// The password is sent as its md5, which is why typing walk1234 on the login screen later
		// matches it; the returned data holds the id and xmpp_username that tests read.
		return new WSLogin(app()).createUser(new JSONObject().put("email", name + "@chat.example.com").put("password", Util.md5("walk1234"))
				.put("first_name", name).put("last_name", "Walker")).getJSONObject("data");
	}

	private static Fragment content(NavDrawerActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Waits until the launcher has started the main screen, and builds it with its step service. */
	private static NavDrawerActivity mainScreen(InitActivity launcher) {
		// The launcher finishes itself once it has started the main screen, so isFinishing marks
		// that its intent can now be taken.
		AppRun.waitFor("the main screen", () -> launcher.isFinishing());
		ActivityController<NavDrawerActivity> main = Robolectric.buildActivity(NavDrawerActivity.class, shadowOf(launcher).getNextStartedActivity())
				.create().start().postCreate(null);
		// Creating the main screen starts the step service, and Robolectric does not run services
		// by itself. The service's intent is therefore taken and run through create and
		// startCommand before the screen is resumed and made visible.
		Intent service = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(shadowOf(service).getIntentClass().asSubclass(Service.class), service).create().startCommand(0, 0);
		main.resume().visible();
		AppRun.idle(0);
		return main.get();
	}

	/** The device was found a partner device at an earlier start, and its tutorial was seen. */
	private static void partnerDevice() {
		// With all three flags stored, the launcher skips both the partner check and the tutorial.
		app().setParameter(PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, true);
		app().setParameter(PARAMETERS.BOOL_IS_SAMSUMG_FLAG, true);
		app().setParameter(PARAMETERS.BOOL_IS_SAMSUMG_TUTORIAL_DONE, true);
	}

	/** A stored user of a partner device started as the app does: splash, chat connection, main screen. */
	private static NavDrawerActivity mainScreen(JSONObject account) throws Exception {
		// Storing the account as the logged-in user sends the launcher down the splash path
		// instead of the login screen.
		User.parseLoginUserInfo(app(), account);
		partnerDevice();
		InitActivity launcher = Robolectric.buildActivity(InitActivity.class).setup().get();
		// The splash gets 2000 ms of scheduled time, so that the chat connection is started and
		// its certificate question comes up.
		AppRun.idle(2000);
		answerCertificate(AlertDialog.BUTTON_POSITIVE);
		return mainScreen(launcher);
	}

	/** The partner tutorial's dialog on screen (under the new-badge pop-up, if one shows), or null. */
	private static Dialog tutorialDialog() {
		// getShownDialogs also returns dismissed dialogs, so isShowing is checked. The tutorial is
		// recognised by its next button, which finds it even when the new-badge pop-up lies above
		// it.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.bSamsungNext) != null) {
				return dialog;
			}
		}
		return null;
	}

	private static void tutorialNext() {
		assertTrue(tutorialDialog().findViewById(R.id.bSamsungNext).performClick());
		AppRun.idle(0);
	}

	/** A second walker's chat client, plain Smack over STARTTLS, in the room. */
	private MultiUserChat otherClient(String xmppUser, String room) throws Exception {
		// Host, port and service name come from the app's own string resources, so this client
		// reaches the same server as the app.
		ConnectionConfiguration config = new ConnectionConfiguration(app().getString(R.string.xmpp_host),
				Integer.parseInt(app().getString(R.string.xmpp_port)), app().getString(R.string.xmpp_service));
		// An empty keystore holding only the server's certificate lets this client trust that
		// server without the question the app asks; load(null, null) is needed to initialise it
		// before an entry is added.
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		try (FileInputStream certificate = new FileInputStream("target/prosody/localhost.crt")) {
			trusted.setCertificateEntry("chat", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		config.setCustomSSLContext(tls);
		XMPPConnection connection = new XMPPTCPConnection(config);
		clients.add(connection);
		connection.connect();
		// Every account logs in with the same xmpp_key resource as its password.
		connection.login(xmppUser, app().getString(R.string.xmpp_key));
		MultiUserChat chat = new MultiUserChat(connection, room);
		// The nick is the XMPP user name, which nextText matches on and which the chat screen
		// shows as the sender's name.
		chat.join(xmppUser);
		return chat;
	}

	/** The next message with a body from this nick that reaches the client in the room. */
	private static Message nextText(MultiUserChat chat, String nick) {
		Message message;
		// Messages without a body, such as subject changes, and messages from other nicks are
		// skipped. nextMessage gives null after waiting 5000 ms, which ends the loop and returns
		// null.
		do {
			message = chat.nextMessage(5000);
		} while (message != null && (message.getBody() == null || !message.getFrom().endsWith("/" + nick)));
		return message;
	}

	/** Opens the group with this name from the groups screen (drawer "My groups"): its page, once the group info is in. */
	private static void openGroup(NavDrawerActivity activity, String name) {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
		// Position 3 is the drawer's My groups entry; getChildAt needs the drawer's rows to be
		// laid out already.
		drawer.performItemClick(drawer.getChildAt(3), 3, 3);
		AppRun.waitFor("the groups", () -> activity.findViewById(R.id.rLWithGroups) != null
				&& activity.findViewById(R.id.rLWithGroups).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPMyGroups);
		// Each page the pager holds as a child is made current in turn, and the group name is read
		// after the pending work has run.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.setCurrentItem(i);
			AppRun.idle(0);
			if (name.equals(((TextView) activity.findViewById(R.id.tVGroupName)).getText().toString())) {
				assertTrue(pager.getChildAt(i).performClick());
				AppRun.waitFor("the group's page", () -> activity.findViewById(R.id.tVMyGroupMilesTotal) != null);
				return;
			}
		}
		// Reached only when no page showed the name.
		throw new AssertionError("no group " + name);
	}

	private static ListView chatList(NavDrawerActivity activity) {
		return (ListView) activity.findViewById(R.id.lVMyChatMiles);
	}

	/** The text of a view of the chat screen's row at this position, as the list draws it. */
	private static String row(NavDrawerActivity activity, int position, int viewId) {
		ListView list = chatList(activity);
		// Passing a null convertView makes the adapter build a fresh row, so the text is what it
		// binds now, whatever the list has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
	}

	private static void say(NavDrawerActivity activity, String text) {
		((EditText) activity.findViewById(R.id.eTChat)).setText(text);
		assertTrue(activity.findViewById(R.id.bChat).performClick());
		AppRun.idle(0);
	}

	/**
	 * The device's network going away (null) or back, as the system announces it to the main screen's receiver: the
	 * system hands a receiver the activity that registered it (Robolectric would hand it the application's context).
	 */
	private static void network(NavDrawerActivity activity, NetworkInfo info) {
		// The active network is set before the broadcast, so the receiver sees the new state when
		// it reads connectivity.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		BroadcastReceiver mainScreens = null;
		// Of the receivers registered for CONNECTIVITY_ACTION, the last ConnectivityReceiver is
		// kept and taken to be the main screen's.
		for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(change)) {
			mainScreens = receiver instanceof ConnectivityReceiver ? receiver : mainScreens;
		}
		// The receiver is called directly with the activity as its context, as the method's
		// comment explains.
		mainScreens.onReceive(activity, change);
		AppRun.idle(0);
	}

	@Test
	public void aPartnerDeviceIsCheckedAndShowsItsTutorialOnceOnTheMainScreen() throws Exception {
		startServers();
		// The manufacturer and model set here make the device a partner device. xmpp_username is
		// removed so the test can see the launcher store user plus the account id.
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-G900F");
		JSONObject account = signUp("sam");
		account.remove("xmpp_username");
		User.parseLoginUserInfo(app(), account);

		InitActivity launcher = Robolectric.buildActivity(InitActivity.class).setup().get();
		// The check flag turns true only once the online check has finished, and the results are
		// read after that.
		AppRun.waitFor("the partner check", () -> app().getBooleanParameter(PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, false));
		assertTrue(app().getBooleanParameter(PARAMETERS.BOOL_IS_SAMSUMG_FLAG, false));
		// The partner group id the back end reports for this user must be the one the app stored.
		int partnerGroup = new WSMyGroups(app()).getUserGroups(new JSONObject().put("userId", account.getString("id"))).getInt("samsunGroupId");
		assertEquals(partnerGroup, app().getIntegerParameter(PARAMETERS.INT_SAMSUNG_GROUP_ID, -1));
		assertEquals("user" + account.getString("id"), User.getActiveUser(app()).getXMPPUserName());

		AppRun.idle(2000);
		answerCertificate(AlertDialog.BUTTON_POSITIVE);
		NavDrawerActivity activity = mainScreen(launcher);
		// The tutorial opens first. Three clicks on next pass through its two screens and end on
		// the groups screen with no tutorial dialog left.
		assertTrue(content(activity) instanceof SamsungTutorial);
		tutorialNext();
		assertTrue(content(activity) instanceof SamsungTutorial2);
		tutorialNext();
		tutorialNext();
		assertTrue(content(activity) instanceof MyGroupsFragment);
		assertNull(tutorialDialog());

		// A fresh main screen, with the tutorial recorded as done, must not show it again.
		NavDrawerActivity again = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
		AppRun.idle(0);
		assertFalse(content(again) instanceof SamsungTutorial);
		assertNull(tutorialDialog());
	}

	@Test
	public void onlyASamsungOnlineIsAskedAndOnlyAPartnerModelIsAPartnerDevice() throws Exception {
		startServers();
		// Only the model is set here, so the check runs and completes but does not find a partner
		// device.
		ShadowBuild.setModel("SM-G900F");
		Robolectric.buildActivity(InitActivity.class).setup();
		AppRun.idle(2000);
		assertTrue(app().getBooleanParameter(PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, false));
		assertFalse(app().getBooleanParameter(PARAMETERS.BOOL_IS_SAMSUMG_FLAG, true));

		ShadowBuild.setManufacturer("samsung");
		app().setParameter(PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, false);
		// With the manufacturer set but the device offline, the check flag stays false, so the
		// check is left for a later start.
		app().setConnectedToInternet(false);
		Robolectric.buildActivity(InitActivity.class).setup();
		AppRun.idle(2000);
		assertFalse(app().getBooleanParameter(PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, false));

		app().setConnectedToInternet(true);
		// Online with a model outside the partner set, the check completes as not a partner device
		// and leaves no group id, read back as the default -1.
		ShadowBuild.setModel("Nexus S");
		Robolectric.buildActivity(InitActivity.class).setup();
		AppRun.waitFor("the partner check", () -> app().getBooleanParameter(PARAMETERS.BOOL_SAMSUMG_CHECK_FLAG, false));
		assertFalse(app().getBooleanParameter(PARAMETERS.BOOL_IS_SAMSUMG_FLAG, true));
		assertEquals(-1, app().getIntegerParameter(PARAMETERS.INT_SAMSUNG_GROUP_ID, -1));
	}

	@Test
	public void loggingInAndStartingOnAPartnerDeviceConnectTheChatOverStartTls() throws Exception {
		startServers();
		JSONObject account = signUp("liv");
		partnerDevice();
		// The logout extra puts the launcher on the login path; its message dialog is dismissed
		// before the account login option is chosen.
		InitActivity launcher = Robolectric.buildActivity(InitActivity.class, new Intent().putExtra("logout", true)).setup().get();
		AppRun.idle(0);
		AppRun.clickInDialog(R.id.bGMessageDialogOkay);
		assertTrue(launcher.findViewById(R.id.bLoginSelectOptionFragmentAccount).performClick());
		AppRun.idle(0);
		((EditText) launcher.findViewById(R.id.eTLoginAccountEmail)).setText("liv@chat.example.com");
		((EditText) launcher.findViewById(R.id.eTLoginAccountPassword)).setText("walk1234");
		assertTrue(launcher.findViewById(R.id.bLoginAccountLogin).performClick());
		answerCertificate(AlertDialog.BUTTON_POSITIVE);
		mainScreen(launcher);
		XMPPConnection atLogin = app().getConnection();
		assertTrue(atLogin.isSecureConnection());
		assertTrue(atLogin.isAuthenticated());
		// getUser returns the full JID with its resource, so only the part before the slash is
		// compared.
		assertEquals(account.getString("xmpp_username") + "@localhost", atLogin.getUser().split("/")[0]);
		// Disconnecting here means the next start has to make a new connection, which
		// assertNotSame confirms.
		atLogin.disconnect();

		InitActivity start = Robolectric.buildActivity(InitActivity.class).setup().get();
		AppRun.idle(2000);
		mainScreen(start);
		XMPPConnection atStart = app().getConnection();
		assertNotSame(atLogin, atStart);
		assertTrue(atStart.isSecureConnection());
		assertTrue(atStart.isAuthenticated());
	}

	@Test
	public void theChatConnectsOnlyOnAPartnerDeviceToAServerTheUserTrustsWithAnAccountItHas() throws Exception {
		startServers();
		String user = signUp("cal").getString("xmpp_username");
		// Without the partner flag, makeConnection gives null and asks no question.
		assertNull(XMPPConnectionUtils.makeConnection(app(), user));

		app().setParameter(PARAMETERS.BOOL_IS_SAMSUMG_FLAG, true);
		// BUTTON_NEGATIVE refuses and gives null. BUTTON_NEUTRAL connects but asks again next
		// time. After BUTTON_POSITIVE no question is asked, which is why the later calls pass a
		// null button.
		assertNull(connect(user, AlertDialog.BUTTON_NEGATIVE));
		XMPPConnection once = connect(user, AlertDialog.BUTTON_NEUTRAL);
		clients.add(once);
		assertTrue(once.isAuthenticated());
		assertNull(connect(user, AlertDialog.BUTTON_NEGATIVE));
		XMPPConnection always = connect(user, AlertDialog.BUTTON_POSITIVE);
		clients.add(always);
		assertTrue(always.isAuthenticated());

		// An account the server does not have gives null even though the server is trusted.
		assertNull(connect("nobody", null));
		XMPPConnection later = connect(user, null);
		clients.add(later);
		assertTrue(later.isAuthenticated());
	}

	@Test
	public void aGroupsChatShowsTheRoomsHistorySendsFilteredTextAndCountsWhatArrivesUnseen() throws Exception {
		startServers();
		JSONObject pal = signUp("pal");
		JSONObject me = signUp("meg");
		JSONObject group = new WSMyGroups(app()).createGroup(new JSONObject().put("userId", me.getString("id")).put("groupName", "Chatty walkers"))
				.getJSONObject("data");
		// The room is group plus the group's id at conference.localhost, the room the app must
		// join when the group opens.
		String room = "group" + group.getInt("id") + "@conference.localhost";
		MultiUserChat palChat = otherClient(pal.getString("xmpp_username"), room);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 10);
		yesterday.set(Calendar.MINUTE, 15);
		Message written = palChat.createMessage();
		written.setBody("Yesterday's walk was great");
		// The delay information dates this message to yesterday at 10:15, so the history files it
		// under yesterday's date label.
		written.addExtension(new DelayInformation(yesterday.getTime()));
		palChat.sendMessage(written);
		palChat.sendMessage("Morning all");

		NavDrawerActivity activity = mainScreen(me);
		openGroup(activity, "Chatty walkers");
		// Four entries: yesterday's date label, its message, the TODAY label and the morning
		// message, as rows 0 to 3 below show.
		AppRun.waitFor("the room's history", () -> activity.getMessages().size() == 4);
		assertEquals(room, app().getMultiUserChat().getRoom());
		assertTrue(app().getMultiUserChat().isJoined());

		assertTrue(activity.findViewById(R.id.rLMyGroupMilesChat).performClick());
		AppRun.idle(0);
		assertTrue(content(activity) instanceof ChatFragment);
		assertEquals(new SimpleDateFormat("d MMM").format(yesterday.getTime()), row(activity, 0, R.id.tVChatDateLabel));
		assertEquals("Yesterday's walk was great", row(activity, 1, R.id.tVChatBody));
		assertEquals(pal.getString("xmpp_username"), row(activity, 1, R.id.tVChatName));
		// Hour 10 and minute 15 set above are drawn as " - 10:15 am" after the name.
		assertEquals(" - 10:15 am", row(activity, 1, R.id.tVChatDate));
		assertEquals("TODAY", row(activity, 2, R.id.tVChatDateLabel));
		assertEquals("Morning all", row(activity, 3, R.id.tVChatBody));

		say(activity, "What a damn fine day, bloody marvellous");
		// Each filtered word becomes as many asterisks as it has letters, for example damn becomes
		// four and bloody six, and pal receives the filtered text.
		assertEquals("What a **** fine day, ****** marvellous", nextText(palChat, me.getString("xmpp_username")).getBody());
		palChat.sendMessage("See you at the park");
		// Six rows: the four history rows, the sent line and the reply, with no new date label
		// since both are from today.
		AppRun.waitFor("the reply on screen", () -> chatList(activity).getAdapter().getCount() == 6);
		assertEquals("What a **** fine day, ****** marvellous", row(activity, 4, R.id.tVChatBody));
		assertEquals("See you at the park", row(activity, 5, R.id.tVChatBody));

		activity.onBackPressed();
		AppRun.idle(0);
		palChat.sendMessage("Anyone coming?");
		// The seventh entry is the message that arrives after leaving the chat screen.
		AppRun.waitFor("the message", () -> activity.getMessages().size() == 7);
		AppRun.idle(0);
		// While the group page stays open its unread count still reads 0. Reopening the group
		// later shows 2, the two messages that arrived since the chat screen was left.
		assertEquals("0", ((TextView) activity.findViewById(R.id.tVMyGroupMilesUnread)).getText().toString());
		activity.onBackPressed();
		AppRun.idle(0);
		palChat.sendMessage("Meet at noon");
		openGroup(activity, "Chatty walkers");
		AppRun.waitFor("the unread count", () -> "2".equals(((TextView) activity.findViewById(R.id.tVMyGroupMilesUnread)).getText().toString()));
	}

	@Test
	public void goingOfflineDropsTheChatAndComingBackReconnectsAndRejoinsTheRoom() throws Exception {
		startServers();
		JSONObject pal = signUp("ned");
		JSONObject me = signUp("ola");
		new WSMyGroups(app()).createGroup(new JSONObject().put("userId", me.getString("id")).put("groupName", "Rainy ramblers"));
		NavDrawerActivity activity = mainScreen(me);
		openGroup(activity, "Rainy ramblers");
		AppRun.waitFor("the room joined", () -> app().getMultiUserChat() != null);
		String room = app().getMultiUserChat().getRoom();
		assertTrue(activity.findViewById(R.id.rLMyGroupMilesChat).performClick());
		AppRun.idle(0);

		XMPPConnection before = app().getConnection();
		NetworkInfo online = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Losing the network must close the connection and clear both the app's connection and its
		// room.
		network(activity, null);
		assertFalse(before.isConnected());
		assertNull(app().getConnection());
		assertNull(app().getMultiUserChat());
		// Sending while offline shows the no-internet toast and marks the unsent row, row 0 here,
		// with its error view.
		say(activity, "Is anyone there?");
		assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		ListView list = chatList(activity);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.lLChatError).getVisibility());

		// pal writes while the app is offline. The room hands that message over when the app
		// rejoins, so it becomes row 1.
		MultiUserChat palChat = otherClient(pal.getString("xmpp_username"), room);
		palChat.sendMessage("Sorry, I was out walking");
		// The network info saved before going offline is restored.
		network(activity, online);
		AppRun.waitFor("the room rejoined", () -> app().getMultiUserChat() != null && app().getMultiUserChat().isJoined());
		// Reconnecting makes a new connection object, authenticated and joined to the same room.
		assertNotSame(before, app().getConnection());
		assertTrue(app().getConnection().isAuthenticated());
		assertEquals(room, app().getMultiUserChat().getRoom());
		AppRun.waitFor("the message on screen", () -> list.getAdapter().getCount() == 2);
		assertEquals("Sorry, I was out walking", row(activity, 1, R.id.tVChatBody));
	}
}
