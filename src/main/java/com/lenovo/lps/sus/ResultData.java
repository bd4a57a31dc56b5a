package com.lenovo.lps.sus;

/**
 * The result a {@link ResultListener} receives; its code comes beside it.
 */
public class ResultData {
}
