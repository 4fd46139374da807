/*
 * Subclasses the push SDK's PushService and adds no behaviour of its own.
 */
package com.ralleren.game.push;

public class PushService extends com.igexin.sdk.PushService {

}
