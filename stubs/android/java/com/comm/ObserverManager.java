// Stand-in for the ObserverManager of the FastBle demo: tells its observers that a device
// disconnected.
package com.comm;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager {

    public interface Observer {
        void disConnected(BleDevice bleDevice);
    }

    private static final ObserverManager instance = new ObserverManager();

    private final List<Observer> observers = new ArrayList<>();

    public static ObserverManager getInstance() {
        return instance;
    }

    public void notifyObserver(BleDevice bleDevice) {
        for (Observer observer : observers) {
            observer.disConnected(bleDevice);
        }
    }
}
