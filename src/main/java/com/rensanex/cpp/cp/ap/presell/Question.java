package com.rensanex.cpp.cp.ap.presell;

/**
 * 问题。
 */
public class Question {

}
