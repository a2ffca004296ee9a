package com.rensanex.cpp.cp.ap.presell;

/**
 * 答案。
 */
public class Answer {

}
