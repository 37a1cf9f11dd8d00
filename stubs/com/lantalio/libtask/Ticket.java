// Stand-in for the hybrid framework's request ticket; request features change nothing in this stand-in.
package com.lantalio.libtask;

public class Ticket {
    public enum RequestFeature {
    }
}
