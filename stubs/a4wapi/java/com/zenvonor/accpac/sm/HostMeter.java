/*
 * Stand-in for the ERP host's side of Meter: so far only its static initialisation, which View's
 * static initialiser reaches (View registers a meter listener).
 */
package com.zenvonor.accpac.sm;

final class HostMeter {

    private HostMeter() {
    }

    static void meterStatic() {
    }
}
