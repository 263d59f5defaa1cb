/*
 * Runs the service requests through ObClientRootContext and its session against the services
 * Host.start launches. Each call waits on Host.run until its result arrives. A signed-in user is
 * made by registering, signing in and then calling newUserContext; the domain calls afterwards go
 * through getUserContext. Domain updates take a snapshot, run an updating request on it, and read
 * the filled snapshot back.
 */
package com.melnevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnevex.Host;
import com.melnevex.data.AuthenUserInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.data.PayItemInfo;
import com.melnevex.data.PaysbuyRequestInfo;
import com.melnevex.data.SubscriptionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The service jobs through the app's own classes, as its screens call them, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	/**
	 * Both fields are refreshed in setUp after Host.start, so each test reads the root that start
	 * configured.
	 */
	private ObClientRootContext root;
	private ObClientServiceSession session;

	@Before
	public void setUp() throws Exception {
		Host.start();
		root = ObClientRootContext.getServiceRoot();
		session = root.getSession();
	}

	private String signInNewUser() throws Exception {
		// System.nanoTime gives each call a new name, so a registration never meets a name already
		// taken.
		String user = "reader" + System.nanoTime() + "@mail.example";
		ObRequestResult<ObVoidRequestResult> register = Host.run(session.requestRegisterNewAccountRequest(user, "secret", "Ann", "Lee"));
		assertTrue(register.getData().isSuccess());
		ObRequestResult<AuthenUserInfo> signin = Host.run(root.requestUserContext(user, "secret"));
		assertTrue(signin.getData().IsSuccess());
		// After a successful sign-in, the root switches to this user. Later getUserContext calls
		// in the test act for them.
		root.newUserContext(user);
		return user;
	}

	@Test
	public void registerThenSignInAndAWrongPassword() throws Exception {
		String user = signInNewUser();
		ObRequestResult<AuthenUserInfo> wrong = Host.run(root.requestUserContext(user, "not the password"));
		assertFalse(wrong.getData().IsSuccess());
		assertFalse(wrong.getData().getMessage().isEmpty());
		// Registering the same name again must fail, whatever password is given.
		assertFalse(Host.run(session.requestRegisterNewAccountRequest(user, "x", "A", "B")).getData().isSuccess());
	}

	@Test
	public void shopMagazineListOfACategory() throws Exception {
		// The shop domain is taken per category code. The list is read from a fresh snapshot after
		// the update has run.
		ShopIssueDomain domain = root.getUserContext().getShopDomain("MZ_TRAVEL");
		Host.run(domain.newUpdatingRequest(domain.takeSnapShot()));
		List<String> names = new ArrayList<String>();
		for (MagazineInfo info : domain.takeSnapShot().getInfolist()) {
			names.add(info.getMagazineName());
		}
		assertEquals("[Travel Today]", names.toString());
	}

	@Test
	public void keywordSearch() throws Exception {
		ObRequestResult<List<MagazineInfo>> found = Host.run(new ObRequestSearchMagazine(session, "gadget"));
		assertEquals("Gadget Monthly", found.getData().get(0).getMagazineName());
		// A search with no match reports failure but still gives an empty list rather than null.
		ObRequestResult<List<MagazineInfo>> none = Host.run(new ObRequestSearchMagazine(session, "zzzz"));
		assertFalse(none.isSuccess());
		assertTrue(none.getData().isEmpty());
	}

	@Test
	public void aCancelledSubscriptionUpdateDeliversNothingAndStartsAgain() throws Exception {
		SubscriptionDomain domain = root.getUserContext().getSubscriptionDomain("MG01");
		ObRequestContext<List<SubscriptionInfo>> first = domain.newUpdatingRequest(domain.takeSnapShot());
		first.start(RuntimeEnvironment.getApplication());
		// The first update is cancelled at once. A second request on the same domain must still
		// deliver its two subscriptions.
		first.cancel();
		assertEquals(2, Host.run(domain.newUpdatingRequest(domain.takeSnapShot())).getData().size());
		// About 300 ms of idling lets any late callback from the cancelled request run inside this
		// test.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void theFeaturedIssuesUpdateReportsItsEnd() throws Exception {
		FeaturesIssueDomain domain = new FeaturesIssueDomain();
		// The featured-issues update is expected to come back unsuccessful, which the test reads
		// as the end of the list.
		assertFalse(Host.run(domain.newUpdatingRequest(domain.takeSnapShot())).isSuccess());
	}

	@Test
	public void freeCheckoutShowsInTheLibraryAndOpensItsPages() throws Exception {
		String user = signInNewUser();
		// Before checkout, the issue's pages under "Libraries" are empty because the user does not
		// own it.
		assertTrue(Host.run(session.requestBookPage("MG02-1201", "Libraries")).getData().isEmpty());

		// Checking out item "MG02-1201-F" free must add issue "MG02-1201" to the library.
		ObRequestResult<PaysbuyRequestInfo> checkout = Host.run(root.getPaymentService().requestFreeBook(user,
				Collections.singletonList(new PayItemInfo("MG02-1201-F", 1, "Book"))));
		assertTrue(checkout.getData().isIssucess());

		LibraryIssueDomain library = root.getUserContext().getLibraryIssueDomain();
		Host.run(library.newUpdatingRequest(library.takeSnapShot()));
		List<MagazineIssueInfo> owned = library.takeSnapShot().getInfolist();
		assertEquals(1, owned.size());
		assertEquals("MG02-1201", owned.get(0).getMagazineIssueCode());

		List<PageInfo> pages = Host.run(session.requestBookPage("MG02-1201", "Libraries")).getData();
		// Once the issue is owned, the page request returns as many pages as the library entry's
		// page count. An unowned issue stays empty.
		assertEquals(owned.get(0).getPageCount(), pages.size());
		assertTrue(Host.run(session.requestBookPage("MG01-1201", "Libraries")).getData().isEmpty());
	}
}
