package com.elrono.app;

/**
 * Pairs a database id with a display name for spinner entries.
 */
public class IDName {
	// Id
	public int _id;

	// Name
	public String _name;

	public IDName(int _id, String _name){
		this._id = _id;
		this._name = _name;
	}


	// prints out correct String representation of an object
	public String toString(){
		return this._name;
	}


	public String getName()
	{
		return _name;
	}

	public int getID()
	{
		return _id;
	}
}
