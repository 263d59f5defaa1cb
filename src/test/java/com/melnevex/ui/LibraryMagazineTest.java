package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melnevex.Host;
import com.melnevex.data.AccountInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The magazine tab loads the user's issues with their covers, keeps them in the encrypted
 * cache and shows them; the next sign-in shows the cache before the update comes in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryMagazineTest {

	@Test
	public void loadsCachesAndShowsTheCacheFirstNextTime() throws Exception {
		LibraryScreen screen = new LibraryScreen("MG01-1201", "MG03-1203");
		screen.tab(0);
		screen.waitForCodes("[MG03-1203, MG01-1201]");
		final File root = ConfiguationDevice.getRootFile();
		Host.waitFor(() -> new File(root, "magazine/MG01/MG01-1201/Cover.JPEG").exists()
				&& new File(root, "magazine/MG03/MG03-1203/Cover.JPEG").exists());
		assertEquals("[Gadget Monthly, Travel Today]", Host.texts(screen.grid()).toString());
		File cache = new File(ConfiguationDevice.getAppRootFile(), screen.user + "/library.txt");
		assertFalse(new String(Files.readAllBytes(cache.toPath()), "ISO-8859-1").contains("MG01-1201"));

		Host.books.grant(screen.user, "MG02-1201");
		screen.option("Sign out");
		screen.signIn(false);
		assertEquals("[MG03-1203, MG01-1201]", screen.codes());
		screen.waitForCodes("[MG02-1201, MG03-1203, MG01-1201]");
	}

	/** West of UTC an issue, and the account's card date, written to a cache keep the day that the service gave. */
	@Test
	public void cachedDatesKeepTheirDayWestOfUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			MagazineIssueInfo issue = new MagazineIssueInfo(new JSONObject("{MagazineName:'M',Code:'C',IssueName:'I',"
					+ "HeadCode:'H',PageCount:1,ParentCode:'',IssueDate:'2012/01/05',IsPurchased:true,PrintListPrice:0,"
					+ "Publisher:'',PrintLength:'',Summary:'',Category:''}"));
			assertEquals("2012/01/05", issue.parseMagazineIssueInfoToJson().getString("IssueDate"));
			AccountInfo account = new AccountInfo(new JSONObject("{The1CardLastUpdate:'2012/01/05'}"));
			assertEquals("2012/01/05", account.parseToJson().getString("The1CardLastUpdate"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
