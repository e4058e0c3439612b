// Stand-in for the Crystal Reports SDK interface IValue: a value of a report parameter.
package com.crystaldecisions.sdk.occa.report.data;

public interface IValue {
}
