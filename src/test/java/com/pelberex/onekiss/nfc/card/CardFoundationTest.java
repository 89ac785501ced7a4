/*
 * Tests the card foundations shared by the city modules: reading a purse card, showing its log,
 * and posting records back. A card read through the Zigong reader gives its number, balance in
 * hundredths and log, which CardRecordActivity lists newest first. A card without the application
 * reads as null, and an empty log shows the empty-screen text. From the home screen, card records
 * and stored operation states reach the backend and are moved out of the local state table. With
 * the server down, that row stays for a later run.
 */
package com.pelberex.onekiss.nfc.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.nfc.tech.IsoDep;
import android.widget.ListView;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.Session;
import com.pelberex.onekiss.activity.CardRecordActivity;
import com.pelberex.onekiss.activity.MainActivity;
import com.pelberex.onekiss.bean.OperationBean;
import com.pelberex.onekiss.city.aba.ABaTransactionRecordsPostBackManager;
import com.pelberex.onekiss.city.zigong.ZGCpuCardReader;
import com.pelberex.onekiss.dao.CardOperationStateDao;
import com.pelberex.onekiss.dao.OperationBeanDao;
import com.pelberex.onekiss.stub.Device;
import com.pelberex.onekiss.stub.Host;
import com.pelberex.onekiss.stub.HostRunner;
import com.pelberex.onekiss.stub.card.PurseCard;
import com.pelberex.onekiss.stub.card.ShadowCardIsoDep;
import com.pelberex.onekiss.stub.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

@RunWith(HostRunner.class)
public class CardFoundationTest {

	private static final BackendServer SERVER = BackendServer.shared();
	/**
	 * The same id that the wallet installs in ZigongTest when no applet AID is given.
	 */
	private static final String ZIGONG_AID = "A0000006280016040000000001CA0000";
	/**
	 * Used as a string service id and, through Integer.valueOf, as the account's opened service.
	 */
	private static final String ABA_SERVICE = "68020101";
	private Application app;

	@Before
	public void setUp() {
		app = Device.setUp();
	}

	private PurseCard card(int balance) {
		PurseCard card = new PurseCard("3100001234567890", balance);
		// Two records of 500 and 200; the 200 one has the later timestamp, so it is the newest.
		card.addRecord(500, 0x02, "20261101083000");
		card.addRecord(200, 0x06, "20261203181500");
		return card;
	}

	private RecordMessage read(PurseCard card) {
		card.logFile = 0x1A; // where Zigong's cards keep their log
		return ZGCpuCardReader.getInstance().tagDiscoveredWithIsoDep(app, IsoDep.get(ShadowCardIsoDep.tap(card)),
				ZIGONG_AID, "65500202");
	}

	@Test
	public void aReadCardGivesNumberBalanceAndLogThatTheRecordScreenShows() {
		RecordMessage message = read(card(1234));
		assertEquals("3100001234567890", message.getSerl());
		assertEquals("12.34", message.getBalance());
		assertEquals(2, message.getLog().size());

		CardRecordActivity screen = Robolectric.buildActivity(CardRecordActivity.class,
				new Intent(app, CardRecordActivity.class).putExtra("log", message)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		// Item 0 is the later 200 record, so the list runs newest first. Its type 0x06 shows as
		// "-", and 200 shows as "2.00".
		TransactionRecord newest = (TransactionRecord) list.getAdapter().getItem(0);
		assertEquals("2026-12-03 18:15", newest.getDate());
		assertEquals("-", newest.getType());
		assertEquals("2.00", newest.getMoney());
	}

	@Test
	public void aCardWithoutTheApplicationIsNotReadAndAnEmptyLogShowsTheEmptyScreen() {
		PurseCard other = card(100);
		// With an application list that holds another id, the read gives null instead of a
		// message.
		other.applications.add("A000000003869807");
		assertNull(read(other));

		// A card with no records may give a null or an empty log; either one must show the
		// empty-screen text.
		PurseCard fresh = new PurseCard("3100001234567891", 0);
		RecordMessage message = read(fresh);
		assertTrue(message.getLog() == null || message.getLog().isEmpty());
		CardRecordActivity screen = Robolectric.buildActivity(CardRecordActivity.class,
				new Intent(app, CardRecordActivity.class).putExtra("log", message)).setup().get();
		assertEquals("暂无交易记录", ((android.widget.TextView) screen.findViewById(R.id.myText)).getText().toString());
	}

	/** A user with the Aba SIM card service opened, a SIM card with two records and one stored card operation state. */
	private String userWithRecords() {
		String phone = Session.signedIn(app);
		SERVER.account(phone).openedServices.add(Integer.valueOf(ABA_SERVICE));
		Device.insertSimCard(card(1000));
		// State 4 under ABA_SERVICE is the row that later has to reach the server as "state" "4".
		CardOperationResultManager.getInstance().saveCardOperationState(app, ABA_SERVICE, 4, "");
		return phone;
	}

	@Test
	public void fromTheHomeScreenCardRecordsAndOperationStatesArePostedBack() {
		String phone = userWithRecords();
		String userId = SERVER.account(phone).userId;
		Robolectric.buildActivity(MainActivity.class).setup();
		// the post-back services' first run comes 10 s after they start
		Host.await("the records", 20000, () -> SERVER.userOperations.stream().filter(r -> userId.equals(r.getString("userId"))).count() == 2);
		assertTrue(SERVER.phoneUseInfos.stream().anyMatch(r -> userId.equals(r.getString("userId"))
				&& "4".equals(r.getString("state")) && ABA_SERVICE.equals(r.getString("serviceId"))));
		// The posted records are also kept locally. The 500 record is stored with operation type
		// 1, and the state table is left empty once its row has been sent.
		Host.await("the local table", () -> new OperationBeanDao(app).sizes() == 2);
		List<OperationBean> rows = new OperationBeanDao(app).getAllOperationMsgs();
		assertTrue(rows.stream().anyMatch(r -> r.getMoney() == 500 && r.getOpertionType() == 1));
		assertEquals(0, new CardOperationStateDao(app).sizes());
	}

	@Test
	public void withoutTheServerTheRowsStayForLater() {
		userWithRecords();
		// The server is shared across tests, so it is put back up in finally whatever happens
		// here.
		SERVER.down = true;
		try {
			ABaTransactionRecordsPostBackManager.getInstance(app).upload();
			Host.await("the failed upload", () -> SERVER.refused.stream().anyMatch(p -> p.endsWith("/savePhoneUseInfo")));
			// The refused upload keeps the stored operation state for the next attempt.
			assertEquals(1, new CardOperationStateDao(app).sizes());
		} finally {
			SERVER.down = false;
		}
	}
}
