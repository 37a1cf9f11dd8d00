// Stand-in for the hybrid framework's share module: the app only hands an instance to BrowserFreeInit.
package com.lantalio.hy.share;

public class XShare {
}
