package com.rensanex.cpp.cp.ap.presell;

/**
 * 答题结果。
 */
public class QuestionResult {

}
