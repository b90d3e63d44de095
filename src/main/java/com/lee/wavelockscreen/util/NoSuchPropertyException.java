/*
 * Unchecked exception that carries only a message, so code that throws it needs no throws clause.
 */
package com.lee.wavelockscreen.util;

public class NoSuchPropertyException extends RuntimeException{

	public NoSuchPropertyException(String msg){
		super(msg);
	}
}
