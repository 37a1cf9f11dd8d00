package com.lantalio.hy.contacts.net.model.param;

import java.io.Serializable;

/**
 * Base of the request beans that NetworkManager serialises to JSON.
 */
public class NBBaseParam implements Serializable {
}
