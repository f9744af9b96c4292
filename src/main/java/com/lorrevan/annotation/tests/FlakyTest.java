package com.lorrevan.annotation.tests;

/**
 * The test is performed under unfavorable conditions increasing the risk of errors when the externals canNot be
 * guaranteed to working properly, i.e. websites taking part in tests.
 * Waiting times are as long as possible to avoid test failure and at the same time as short as possible
 * to minimize the execution time of tests in the big picture.
 */
public @interface FlakyTest {
}
