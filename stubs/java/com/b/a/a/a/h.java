// Stand-in for the billing client library's transaction details (shortened name h), written for
// this project. BillingManager only receives it as a type, and the stand-in never sells anything.
package com.b.a.a.a;

public class h {
}
