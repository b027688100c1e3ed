// Stand-in for the server's annotation of the same name: marks a class that is written as JSON.
package com.inet.annotations;

public @interface JsonData {
}
