package com.hp.ifc.net.mq;

import java.io.Serializable;

/** A message the server sends to a user. */
public interface IAppMessage extends Serializable {
}
