/*
 * A plain holder for six float values, one each for night, morn, noon, aftnoon, even and lteven,
 * exposed through matching getters and setters with no checks or other logic.
 */
package com.torralio.ditto.exercise;

public class ExerciseGraphDay
{

	float night;
	float morn;
	float noon;
	float aftnoon;
	float even;
	float lteven;

	public float getNight()
	{
		return night;
	}

	public void setNight(float night)
	{
		this.night = night;
	}

	public float getMorn()
	{
		return morn;
	}

	public void setMorn(float morn)
	{
		this.morn = morn;
	}

	public float getNoon()
	{
		return noon;
	}

	public void setNoon(float noon)
	{
		this.noon = noon;
	}

	public float getAftnoon()
	{
		return aftnoon;
	}

	public void setAftnoon(float aftnoon)
	{
		this.aftnoon = aftnoon;
	}

	public float getEven()
	{
		return even;
	}

	public void setEven(float even)
	{
		this.even = even;
	}

	public float getLteven()
	{
		return lteven;
	}

	public void setLteven(float lteven)
	{
		this.lteven = lteven;
	}

}
