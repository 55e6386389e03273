// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.ReservationEndChanged:
// the outcome of extending a reservation (new end and server clock, or an error with end 0).
package com.torlelin.cloud.v2.screen;

public class ReservationEndChanged {
    private long reservationEnd;
    private long serverTime;
    private String error;

    ReservationEndChanged(String error) {
        this.error = error;
    }

    public long getReservationEnd() {
        return reservationEnd;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getError() {
        return error;
    }
}
