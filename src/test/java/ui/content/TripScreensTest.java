/*
 * Tests the trips list, the ride details screen with its map, the ride end screen, sharing through
 * the share dialog and the invite screen, mostly as seeded user 10001, who has three rides.
 * shareThroughDialog is shared by the details and end tests and must follow the click that opens
 * the dialog. Details are opened with the extras the list puts in its intent, times given as
 * millisecond strings. A stopped server checks that failing requests close the wait dialog and
 * leave the details link inactive.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.kaopudian.spbike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.State;

/** My trips, ride details, the ride end screen and sharing their screenshot. */
public class TripScreensTest extends Screens {

    /** Clicks a platform of the share dialog: the screenshot goes to the chooser and the dialog closes. */
    static void shareThroughDialog(Activity activity, int platform) throws Exception {
        // The latest dialog is the share dialog opened by the caller's click just before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(platform).performClick();
        assertTrue(!dialog.isShowing());
        // The screenshot is sent through a chooser wrapping a send intent whose text carries the
        // welcome line.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("欢迎使用四平公共自行车"));
    }

    @Test
    public void myTripsListsRidesNewestFirstAndOpensTheirDetails() throws Exception {
        signIn(10001);
        Activity trips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        ListView list = trips.findViewById(R.id.myTrip_tripInformation_listView);
        // The adapter is set only when the answer arrives, so both it and the three rows are
        // awaited.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
        trips.findViewById(R.id.myTrip_detail_textView).performClick();
        assertWebPage(trips, "/helpStroke.html");

        // The first row is the newest ride, per the newest-first order.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(trips).getNextStartedActivity();
        assertEquals(ItineraryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5003", details.getStringExtra("useid"));
        assertEquals("8716117000002", details.getStringExtra("bikenumber"));
        // The extras are millisecond strings; end minus start must be 12 × 60000 = 720000 ms.
        assertEquals(12 * 60000L, Long.parseLong(details.getStringExtra("endtime")) - Long.parseLong(details.getStringExtra("starttime")));

        // A rider without rides sees the no-data view, and the help link is gone and does nothing.
        signIn(server.state.newUser("13900000000").userid);
        // A new user has no rides, so the empty answer shows the no-data view.
        Activity none = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.mytrip_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.myTrip_detail_textView).getVisibility());
        none.findViewById(R.id.myTrip_detail_textView).performClick();
        // Nothing is started, so the hidden help link does nothing when clicked.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void rideDetailsShowTheRideAndDrawItsRouteZoomedToIt() throws Exception {
        signIn(10001);
        State.Trip trip = server.state.user(10001).trips.get(1);   // 5 points, 45 minutes
        // The start time is 45 × 60000 ms before the trip's end, which the screen shows as "45分钟".
        Intent intent = new Intent(app, ItineraryDetailsActivity.class).putExtra("useid", trip.id)
                .putExtra("bikenumber", trip.bikenumber).putExtra("fee", "2.0").putExtra("distance", "5200")
                .putExtra("starttime", String.valueOf(trip.time - 45 * 60000L)).putExtra("endtime", String.valueOf(trip.time));
        Activity details = Robolectric.buildActivity(ItineraryDetailsActivity.class, intent).setup().get();
        assertEquals("车辆编号：8716117000005", text(details, R.id.itineraryDetails_bikeNumber_textView));
        assertEquals("2.0元", text(details, R.id.itineraryDetails_totalCost_textView));
        assertEquals("5200米", text(details, R.id.itineraryDetails_driveDistance_textView));
        assertEquals("45分钟", text(details, R.id.itineraryDetails_transporTime_textView));
        // Start and end are shown as full date and time joined by a dash.
        assertTrue(text(details, R.id.itineraryDetails_bikeTime_textView).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d — \\d{4}-.*"));

        // The route through the trajectory: start, end and the three waypoints between them, camera on the route.
        MapView map = details.findViewById(R.id.itineraryDetails_map_mapView);
        waitFor(() -> map.getChildCount() == 5);
        LatLng centre = map.getMap().getCameraPosition().target;
        // The camera centre is the midpoint of the route's bounds: latitude (22.5369 + 22.5281) /
        // 2 = 22.5325 and longitude (114.0621 + 114.0791) / 2 = 114.0706, within 0.001.
        assertEquals((22.5369 + 22.5281) / 2, centre.latitude, 0.001);
        assertEquals((114.0621 + 114.0791) / 2, centre.longitude, 0.001);
        assertTrue(map.getMap().getCameraPosition().zoom > 13);
        assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
        // Every marker must lie inside the map, showing the zoom fits the whole route.
        for (int i = 0; i < map.getChildCount(); i++) {
            View marker = map.getChildAt(i);
            assertTrue(marker.getLeft() >= 0 && marker.getRight() <= map.getWidth() && marker.getTop() >= 0 && marker.getBottom() <= map.getHeight());
        }

        details.findViewById(R.id.itineraryDetails_share_imageView).performClick();
        shareThroughDialog(details, R.id.itinerarydetailsDialog_shareWX_linearLayout);
        details.findViewById(R.id.itineraryDetails_needHelp_textView).performClick();
        assertWebPage(details, "/help.html");

        // Over an hour: hours and the minutes left; exactly an hour stays in minutes.
        intent.putExtra("starttime", String.valueOf(trip.time - 95 * 60000L));
        // 95 minutes is 1 hour and 95 − 60 = 35 minutes left.
        assertEquals("1小时35分钟", text(Robolectric.buildActivity(ItineraryDetailsActivity.class, intent).setup().get(),
                R.id.itineraryDetails_transporTime_textView));
        intent.putExtra("starttime", String.valueOf(trip.time - 60 * 60000L));
        // Exactly 60 minutes is not over an hour, so it stays in minutes.
        assertEquals("60分钟", text(Robolectric.buildActivity(ItineraryDetailsActivity.class, intent).setup().get(),
                R.id.itineraryDetails_transporTime_textView));
    }

    @Test
    public void rideEndShowsTheLatestRideAndLeadsToDetailsMaintenanceAndSharing() throws Exception {
        signIn(10001);
        Activity end = Robolectric.buildActivity(EndUseActivity.class).setup().get();
        // The screen's values arrive with the server's answer, so the cost view is awaited before
        // it is read.
        waitFor(() -> text(end, R.id.endUse_totalCostInfo_textView).length() > 0);
        assertEquals("\u00A51.0", text(end, R.id.endUse_totalCostInfo_textView));
        assertEquals("1850米", text(end, R.id.endUse_useDistance_textView));
        assertEquals("12分钟", text(end, R.id.endUse_useTime_textView));

        end.findViewById(R.id.endUse_mainTenance_linearLayout).performClick();
        assertWebPage(end, "/mainTenance.html");
        end.findViewById(R.id.endUse_share_linearLayout).performClick();
        shareThroughDialog(end, R.id.itinerarydetailsDialog_shareQQ_linearLayout);

        // The details link carries the latest ride's id, 5003, and the end screen closes as it
        // opens details.
        end.findViewById(R.id.endUse_goDetails_relativeLayout).performClick();
        Intent details = shadowOf(end).getNextStartedActivity();
        assertEquals(ItineraryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5003", details.getStringExtra("useid"));
        assertTrue(end.isFinishing());
    }

    @Test
    public void failedTripRequestsCloseTheWaitAndLeaveTheDetailsShut() throws Exception {
        signIn(10001);
        // With the server stopped, every request fails.
        server.stop();
        Activity end = Robolectric.buildActivity(EndUseActivity.class).setup().get();
        waitFor(() -> end.getString(R.string.network_error_txt).equals(ShadowToast.getTextOfLatestToast()));
        // With no ride loaded the details link starts nothing.
        end.findViewById(R.id.endUse_goDetails_relativeLayout).performClick();
        assertNull(shadowOf(end).getNextStartedActivity());

        Robolectric.buildActivity(MyTripActivity.class).setup();
        // The wait dialog shown while the trips load must close once the request fails.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
    }

    @Test
    public void inviteFriendsShowsTheCodeAndSharesTheLinkWithTheName() throws Exception {
        signIn(10001);
        Activity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // The invite code is "SP" followed by the user id.
        waitFor(() -> text(invite, R.id.inviteFriends_inviteCode_textView).equals("邀请码：SP10001"));
        for (int button : new int[]{R.id.invite_wechar_share_btn, R.id.invite_weibo_share_btn}) {
            invite.findViewById(button).performClick();
            // The chooser is the next started activity; its wrapped send intent carries the link,
            // and reading it removes it, so each button's intent is read once.
            Intent send = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("shareToFriends.html?name=张三"));
        }
    }
}
