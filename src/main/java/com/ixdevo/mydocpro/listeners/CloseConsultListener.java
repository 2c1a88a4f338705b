/*
 * One-method callback taking a raw LinkedHashMap, so key and value types are unchecked.
 */
package com.ixdevo.mydocpro.listeners;

import java.util.LinkedHashMap;

/**
 * Implemented by the screen that asks for a consult's close reasons; it receives them as the
 * server sends them.
 */
public interface CloseConsultListener {

    void onCloseConsult(LinkedHashMap closeReasons);
}
