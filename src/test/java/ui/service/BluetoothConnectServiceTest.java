/*
 * Signs in a user with use type 2, a bike number and a one-point trip, calls the service's private
 * requestLock with that bike number, and passes once usetype becomes 0.
 */
package ui.service;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import apiserver.State;
import ui.content.Screens;

public class BluetoothConnectServiceTest extends Screens {

    @Test
    public void lockRequestSettlesTheRide() throws Exception {
        State.User user = signIn(10001);
        user.usetype = 2;
        user.bikenumber = "8716117000001";
        user.ride = new State.Trip();
        user.ride.points.add(new double[] {22.5431, 114.0579});
        BluetoothConnectService service = Robolectric.buildService(BluetoothConnectService.class).create().get();
        // getDeclaredMethod finds only a method declared in BluetoothConnectService itself with
        // exactly one String parameter, so renaming requestLock or changing its parameters makes
        // this throw NoSuchMethodException.
        Method requestLock = BluetoothConnectService.class.getDeclaredMethod("requestLock", String.class);
        requestLock.setAccessible(true);
        requestLock.invoke(service, user.bikenumber);
        waitFor(() -> user.usetype == 0);
    }
}
