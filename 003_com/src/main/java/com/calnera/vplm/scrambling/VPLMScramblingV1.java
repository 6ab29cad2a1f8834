/*
 * Shifts bytes by a small key: Code adds the key to each byte, Decode subtracts it, and each comes
 * in an in-place and a copying form. Key strings are reduced modulo 17; a positive result becomes
 * the shift and is stored in _key, which later calls share, while a zero or negative result reuses
 * the stored one.
 */
package com.calnera.vplm.scrambling;

import com.calnera.vplm.scrambling.itf.VPLMIScrambling;

import java.io.IOException;

public class VPLMScramblingV1 implements VPLMIScrambling {
  private static int _version = 1;
  private int _key = 0;
  private final int rangeKey = 16;

  @Override
  public String getVersion()
  {
    return new Integer(_version).toString();
  }

  @Override
  public void CodeAndReplace(byte[] inputbuffer, int start, int end, String key) throws IOException
  {
		int werk;
		// Java's % keeps the dividend's sign, so "35" gives 1 but "-35" gives -1, which falls back
		// to _key.
		int werk2 = HashToKey(Integer.parseInt(key));

		if(werk2 > rangeKey)
			throw new IllegalArgumentException();

		if(werk2 <= 0)
			werk = _key;
		else
			werk = _key = werk2;

		for (int i = start; i < end; i++) 
		{
			int z = (0<<8) + (inputbuffer[i] & 0xff);
			int z2 = z + werk;

			// Sums past 255 reflect instead of wrapping: with shift 1, byte 200 becomes 201 but
			// 255 becomes 0.
			if(z + werk > 255)	z2 = 255 - z;

			inputbuffer[i] = (byte)z2;
		}
  }

  @Override
  public byte[] Code(byte[] inputbuffer, int start, int end, String key) throws IOException
  {
		int werk,i,j;
		int werk2 = HashToKey(Integer.parseInt(key));
		if(werk2 > rangeKey)
			throw new IllegalArgumentException();
    
		if(werk2 <= 0)					werk = _key;
		else						werk = _key = werk2;
    
		// Output has length end; coded bytes fill indices 0 to end-start-1 and any rest stays
		// zero.
		byte[] outputbuffer = new byte[end];
		for(i = start,j=0;i < end; i++,j++) 
		{

			int z = (0 << 8) + (inputbuffer[i] & 0xff);
			int z2= (z + werk);
			if(z + werk > 255 )
				z2 = 255 - z;
			outputbuffer[j]= (byte)z2;
		}
		return outputbuffer;
  }

  @Override
  public void DecodeAndReplace(byte[] inputbuffer, int start, int end, String key) throws IOException
  {
		int werk,z;

		int werk2 = HashToKey(Integer.parseInt(key));
		if (werk2 > rangeKey)
			throw new IllegalArgumentException();

		if (werk2 <= 0)
			werk =_key; 
		else						
			werk = _key = werk2;

		for (int i =start; i < end; i++) 
		{
			z=(0 << 8) + (inputbuffer[i] & 0xff);
			z =(z - werk);
			if(z < 0 )
				z = 255 -(0 << 8) - (inputbuffer[i] & 0xff);
			inputbuffer[i] =(byte) z;
		}
  }

  @Override
  public byte[] Decode(byte[] inputbuffer, int start, int end, String key) throws IOException
  {
		int werk,z;
		int werk2 = HashToKey(Integer.parseInt(key));

		if (werk2 > rangeKey)
			throw new IllegalArgumentException();

		if (werk2 <= 0)
			werk = _key; 
		else						
			werk = _key = werk2;

		byte[] outputbuffer = new byte[end];
		for (int i = start, j=0;i < end; i++) 
		{
			z=(0 << 8) + (inputbuffer[i] & 0xff);
			z =(z - werk);
			if(z < 0 )
				z = 255 -(0 << 8) - (inputbuffer[i] & 0xff);
			outputbuffer[j++]=(byte)z;
		}
		return outputbuffer;
  }

  @Override
  public String GetCurrentKey()
  {
    return new Integer(_key).toString();
  }

  @Override
  public String GetNewKey() {
    // Math.random() is below 1, so the truncated key lies in 1..16.
    int oneKey = (int)(Math.random() * 16.0D + 1.0D);

    oneKey = KeyToHash(oneKey);

    // _key keeps the hashed value, not the reduced 1..16 key.
    _key = oneKey;

    return new Integer(_key).toString();
  }

  // Hides the key as a random multiple of 17 plus the key itself.
  private int KeyToHash(int Key) {
    int ret = Key;

    ret += ((int)(1.0D + Math.random() * 32767.0D) * 17);

    return ret;
  }

  /**
   * Undoes KeyToHash: 5 hidden as 5 + 3*17 = 56 gives 56 % 17 = 5.
   */
  private int HashToKey(int Key)
  {
    int ret = Key;

    ret %= 17;

    return ret;
  }
}
