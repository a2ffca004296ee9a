package com.rensanex.cpp.cp.ap.presell;

/**
 * 预售票。
 */
public class PreTicket {

}
