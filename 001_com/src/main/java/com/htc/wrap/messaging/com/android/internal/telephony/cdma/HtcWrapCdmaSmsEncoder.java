/*
 * Builds a CDMA SMS point-to-point transport message as a byte array from values stored
 * beforehand. Each public fillin method checks a value, keeps it in a field and sets a flag at its
 * parameter id in TransportParameters or TeleserviceParameters, so these calls must run before
 * encodePdu; nothing here clears a flag. encodePdu picks subparameter lists for the message type
 * and teleservice id, encodes each flagged teleservice subparameter in ascending id order as
 * bearer data, and stores that as transport parameter 8. encodeTransport then writes a type octet
 * and each flagged, accepted transport parameter as id, length and value, with bit fields packed
 * by encodeBitStream.
 */
package com.htc.wrap.messaging.com.android.internal.telephony.cdma;

import android.util.Log;

import com.htc.wrap.messaging.com.android.internal.telephony.HtcWrapGsmAlphabet;
import com.htc.wrap.messaging.com.android.internal.telephony.cdma.sms.HtcWrapUserData;
import com.android.internal.util.BitwiseOutputStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class HtcWrapCdmaSmsEncoder
{
	private static final String LOG_TAG = "HtcWrapCdmaSmsEncoder";
	
	/**
	 * Runs the whole encoding for a teleservice id and message type and returns the transport
	 * message. It throws IOException when a value is out of range, a required flag is missing or
	 * the id and type pair has no case. The id is stored as transport parameter 0 first, so that
	 * flag stays set even when a later step throws.
	 */
	public byte[] encodePdu(int telesvc_cat, byte telesvc_msgtype) throws IOException
	{
    	return encodeTeleservice(telesvc_cat, telesvc_msgtype);
	}
	
	/**
	 * Returns true only when every byte is one of the twelve characters in ascIItoDtmfDigit: the
	 * ASCII digits, '*' and '#'. An empty array returns true because the loop never runs; a null
	 * array would throw, so both callers test the length first.
	 */
	private boolean isDtmfAddress(byte[] addrString)
	{
		boolean b = true;
		for(byte tmp : addrString)
		{
			int n = 0;
			for(; n < ascIItoDtmfDigit.length; n++)
			{
				if (tmp == ascIItoDtmfDigit[n]) break; 
			}
			// The inner loop ends with n equal to the table length only when no entry matched, and
			// that single miss makes the whole address non-DTMF.
			if (n < ascIItoDtmfDigit.length)
				continue;
			b = false;
			break;			
		}
		
		return b;
	}
	
	/**
	 * Returns the index of c in dtmfDigitToAscII, and that index is the 4-bit code written for the
	 * digit: '1' to '9' give 1 to 9, '0' gives 10, '*' 11 and '#' 12. Both callers only pass bytes
	 * that isDtmfAddress has accepted.
	 */
	private int getEncodedDtmf(byte c) 
	{
		int n= 0;
		for(; n < dtmfDigitToAscII.length; n++)
		{
			if(dtmfDigitToAscII[n] == c)
				break;
		}
		return n;		
	}
	
	/**
	 * Linear membership test that encodeTransport uses to check a flagged parameter id against the
	 * accepted list of the transport type; an empty list gives false.
	 */
	private boolean existInGivenList(byte tp, byte[] tpList) 
	{
		boolean b = false;
		for(byte n:tpList)
		{
			if(n == tp)
			{
				b = true;
				break;
			}
		}
		return b;	
	}

	/**
	 * Treats null as length 0, which lets the encoders start from a null buffer and skip absent
	 * optional arrays without separate checks.
	 */
	private int lengthOfByteArray(byte[] ba) 
	{
		int byteLength = 0; 
		if (ba != null)
			byteLength = ba.length;
	
		return byteLength;
	}
	
	/**
	 * Returns a new array expectedLength bytes longer than ba, with ba's bytes copied to the
	 * front; a null ba gives a fresh array of expectedLength. Java zero-fills the added tail, so
	 * octets no field touches, such as trailing padding, stay 0. Each call makes a new array, so
	 * callers must keep the returned one.
	 */
	private byte[] extendByteArray(byte[] ba, int expectedLength)
	{
		int ExistedLength = lengthOfByteArray(ba);
		byte[] dataArray = new byte[ExistedLength + expectedLength];

		if (ExistedLength > 0)
			System.arraycopy(ba, 0, dataArray, 0, ExistedLength);
		
		return dataArray;
	}	
	
    private short[] extendShortArray(short[] sa, int expectedLength) 
    {
        int existedLength = 0;
        if (sa != null)
            existedLength = sa.length;
        
        short[] dataArray = new short[existedLength + expectedLength];
        for(int n = 0; n < existedLength; n++) 
        {
            dataArray[n] = sa[n];
        }

        return dataArray;
    }

    private byte[][] extendByteArray(byte[][] ba, int expectedLength) 
    {
        int existedLength = 0;
        if (ba != null) 
            existedLength = ba.length;

        byte[][] data2dArray = new byte[existedLength + expectedLength][];
        for (int n = 0; n < existedLength; n++)
        {
            data2dArray[n] = ba[n];
        }

        return data2dArray;
    }
   
    /**
     * Writes the low lengthToEncode bits of data into dataArray starting at bit offset, where bit
     * 0 is the most significant bit of byte 0, and returns offset plus lengthToEncode. Bits before
     * the field in its first byte are kept, but bits after it in its last byte become 0, so fields
     * must be written in ascending offset order. A length of 0 writes nothing. Higher bits of data
     * are dropped, so a negative byte passed as data writes only its low bits.
     */
    private int encodeBitStream(byte[] dataArray, int offset, int lengthToEncode, int data) 
    {
    
    	if (lengthToEncode > 0) 
    	{
            // Splits the bit offset into a byte index and a bit position inside that byte; offset
            // 13 gives byte 1, bit 5.
            int byte_offset = offset >> 3;
            int bit_offset = offset & 0x7;

            // The field ends inside the first byte. Example: offset 13, length 3, data 5 keeps the
            // top 5 bits of byte 1 with mask 0xF8 and ORs in 5 shifted left by 8 - 5 - 3 = 0.
            if (bit_offset + lengthToEncode <= 8) //in the same segment( 1 bytes)
            {
                dataArray[byte_offset] = (byte) ((dataArray[byte_offset] & (int)bitsMaskLeft[bit_offset])
                	| (((int)bitsMaskRight[lengthToEncode] & data) << (8 - bit_offset - lengthToEncode )));
            } 
            else //over 1 byte segment
            {
	        	// The field spans bytes: the first byte takes the top 8 - bit_offset bits of the
	        	// field and lengthRemained counts the rest. Example: offset 4, length 16, data
	        	// 0x1234 puts 0x1 in the low nibble of byte 0 and leaves 12 bits.
	        	int lengthRemained = lengthToEncode - (8 - bit_offset);
               	dataArray[byte_offset] = (byte) ((dataArray[byte_offset] & (int)bitsMaskLeft[bit_offset])
                        | (data >>> lengthRemained & (int)bitsMaskRight[8-bit_offset]));
                byte_offset += 1;
            	// Whole middle bytes; in the example 12 >= 8 writes (0x1234 >>> 4) & 0xFF = 0x23
            	// into byte 1 and leaves 4 bits.
            	while (lengthRemained >= 8) 
            	{
            		lengthRemained -= 8;
                	dataArray[byte_offset] = (byte)(data >>> lengthRemained & 0xFF);
                	byte_offset += 1;              	
            	}
            	// The last partial byte is left-aligned with its low bits cleared; the example
            	// ends with 0x4 << 4 = 0x40 in byte 2, and the call returns 20.
            	if (lengthRemained > 0)
            	{
               		dataArray[byte_offset] = (byte)((data << (8 - lengthRemained)) & bitsMaskLeft[lengthRemained]);
            	}	            		
            }    		
    	}
    	return (offset + lengthToEncode);
    }
    
    /**
     * Writes each byte of givenBytesArray as an ItemLenth-bit field in turn and returns the next
     * bit offset. With ItemLenth 7 each byte loses its top bit, so ten bytes take 70 bits; with 8
     * they stay whole. A null array writes nothing.
     */
    private int encodeBytesIntoBitStream(byte[] dataArray, int offset, int ItemLenth, byte[] givenBytesArray) 
    {
        int dataLenth = lengthOfByteArray(givenBytesArray);
        for (int n = 0; n < dataLenth; n++) 
        {
        	offset = encodeBitStream(dataArray, offset, ItemLenth, givenBytesArray[n]);
        }
        return offset;
    }
    
    // no range check on the value
    private byte encodeBCDoctet(int numvalue) 
    {
    	// Packs a two-digit value as BCD, tens in the high nibble and units in the low nibble, so
    	// 23 becomes 0x23. Only 0 to 99 yield two BCD digits, which is why encodeTimeStamp checks
    	// every range before calling it.
    	return (byte)(((numvalue / 10) << 4) | (numvalue % 10));
    }
   
    /**
     * Turns year, month, day, hour, minute and second into six BCD octets and throws IOException
     * when any element is out of range. Years from 2000 store the year minus 2000 and earlier
     * accepted years the year minus 1900, so each part of the accepted span maps onto two digits.
     * The day check is 1 to 31 for every month, and the array must hold at least six elements.
     */
    private byte[] encodeTimeStamp(short[] shortTime) throws IOException 
    {
        byte[] resultOfEncodeTimestamp = new byte[6];
        //add check code flow
        if(shortTime[0] < 1996 || shortTime[0] > 2095)
        {
            throw new IOException();
        }
        else if(shortTime[0] < 2000)//Below 2000
        {
            resultOfEncodeTimestamp[0] = encodeBCDoctet(shortTime[0]-1900);
        }
        else//Above 2000
        {
            resultOfEncodeTimestamp[0] = encodeBCDoctet(shortTime[0]-2000);
        }
        if (shortTime[1] <1 ||shortTime[1] > 12)
        {
            throw new IOException();  
        }
        resultOfEncodeTimestamp[1]=encodeBCDoctet(shortTime[1]);

        if (shortTime[2] <1 ||shortTime[2] > 31) 
        {
            throw new IOException();  
        }
        resultOfEncodeTimestamp[2] = encodeBCDoctet(shortTime[2]);
        if (shortTime[3] < 0 ||shortTime[3] > 23) 
        {
            throw new IOException();  
        }
        resultOfEncodeTimestamp[3] = encodeBCDoctet(shortTime[3]);
        if (shortTime[4] <0 ||shortTime[4] > 59) 
        {
            throw new IOException();  
        }
        resultOfEncodeTimestamp[4] = encodeBCDoctet(shortTime[4]);
        if (shortTime[5] < 0 ||shortTime[5] > 59) 
        {
            throw new IOException();  
        }
        resultOfEncodeTimestamp[5] = encodeBCDoctet(shortTime[5]);
        return resultOfEncodeTimestamp;
    }
    
    private byte encodeTimeRelative(HtcWrapCdmaSmsIdValue.RelativeTime type, int timeIntervals) throws IOException
    {  
        byte encodeResultByte = -9;
        if (type != HtcWrapCdmaSmsIdValue.RelativeTime.Fixed
                && type != HtcWrapCdmaSmsIdValue.RelativeTime.WhenMobileNextActive)
        {
            throw new IOException();
        }
        if (type == HtcWrapCdmaSmsIdValue.RelativeTime.Fixed)
        {
            if (timeIntervals <= 0) 
            {
                throw new IOException();
            }
            int time_remainder = timeIntervals % 5;
            int result = timeIntervals / 5;//Unit:1
            if (time_remainder != 0)
            	result ++;
            if (result <= 144) 
            {
            	encodeResultByte = (byte)(result - 1);
            } 
            else 
            {
            	time_remainder = result % 6;
            	result = result /6;//Unit:2
            	if (time_remainder != 0) result ++;
                if (result <= 48) 
                {
                	encodeResultByte = (byte)(result + 119);
                } 
                else 
                {
                	time_remainder = result % 48;
                	result = result / 48;//Unit:3
                	if (time_remainder != 0) result ++;
                	if (result <= 30) 
                	{
                		encodeResultByte = (byte)(result + 166);
                	} 
                	else 
                	{	
                    	time_remainder = result % 7;
                    	result = result / 7;//Unit:4
                    	if (time_remainder != 0) result++;
                    	result += 192;
                    	encodeResultByte = (byte)Math.min(244, result);
                	}
            	}
        	}
        }
    	return encodeResultByte;
    	
    }
    
    /**
     * Accepts only values whose upper 16 bits are zero, 0 to 65535, because the id is written as
     * two octets; a negative int fails since its upper bits are set. Flag 0 is the one parameter
     * point-to-point requires.
     */
    private void fillinTransportParamTeleserviceCategory(int teleserviceCategory) throws IOException
    {
        if (((teleserviceCategory >> 16) & 0xFFFF) != 0)
        {
            throw new IOException();
        }
        //field number of TRANSPORT_TYPE_TELESERVICE_ID is 0
        TransportParameters[0] = true;
        TransportParam_teleserviceCategory = teleserviceCategory;
        return;
    }
    
    
    /**
     * Stores the destination address under transport id 4 and rejects only TYPE_RESERVED; plan and
     * bytes are not checked here. The array is kept by reference, and encodeTransportParamAddress
     * later chooses DTMF or 8-bit form from type, plan and content.
     */
    public void fillinTransportParamDestAddress(HtcWrapCdmaSmsIdValue.AddrNumberType addressType, byte addrPlan, byte[] addrData) throws IOException
    {
        if (addressType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_RESERVED)
        {
            throw new IOException();
        }
        Log.d("Corvin", "sent call fillinTransportParamDestAddress 0");
        TransportParameters[4] = true;
        Log.d("Corvin", "sent call fillinTransportParamDestAddress 1");
        TransportParam_toAddrType = addressType;
        Log.d("Corvin", "sent call fillinTransportParamDestAddress 2");
        TransportParam_toAddrPlan = addrPlan;
        Log.d("Corvin", "sent call fillinTransportParamDestAddress 3");
        TransportParam_toAddr = addrData;
        Log.d("Corvin", "sent call fillinTransportParamDestAddress 4");
        return;
    }
    
    /**
     * Records the originating address under transport parameter id 2, in fields kept apart from
     * those of the destination address.
     */
    public void fillinTransportParamOrigAddress(HtcWrapCdmaSmsIdValue.AddrNumberType addressType, byte addrPlan, byte[] addrData) throws IOException
    {
        Log.d("Corvin", "fillinTransportParamOrigAddress 0");
        if (addressType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_RESERVED)
        {
            throw new IOException();
        }
        Log.d("Corvin", "fillinTransportParamOrigAddress 1");
        TransportParameters[2] = true;
        Log.d("Corvin", "fillinTransportParamOrigAddress 2");
        TransportParam_fromAddrType = addressType;
        Log.d("Corvin", "fillinTransportParamOrigAddress 3");
        TransportParam_fromAddrPlan = addrPlan;
        Log.d("Corvin", "fillinTransportParamOrigAddress 4");
        TransportParam_fromAddr = addrData;
        Log.d("Corvin", "fillinTransportParamOrigAddress 5");
        return;
    }    

    /**
     * The reply sequence number takes 6 bits, so a value with either of the top two bits set,
     * which includes every negative byte, is rejected; 0 to 63 pass.
     */
    public void fillinTransportParamBearerReplyOption(byte replySeqNumber) throws IOException
    {
        if ((replySeqNumber & 0xC0) != 0)
        {
            throw new IOException();
        }
        TransportParameters[6] = true;
        TransportParam_replySeqNumber = replySeqNumber;
        return;
    }
    /**
     * Holds the finished teleservice bytes as transport parameter 8; encodeTeleservice calls this
     * just before encodeTransport.
     */
    private void fillinTransportParamBearerData(byte[] deliver_bearerdata)throws IOException
    {
        TransportParameters[8] = true;//field number of TRANSPORT_TYPE_BEARER_DATA is 8
        TransportParam_bearerData = deliver_bearerdata;
        return;
    }
    /**
     * Produces the transport message for type 0 or 2; every other type, including 1 whose list
     * entries are null, is rejected before the lists are read. Parameters are emitted in ascending
     * id order 0 to 8, not in the order of the accepted list, each only when flagged and accepted.
     * Each encoder returns a new longer array, so transportData is reassigned at every step.
     */
    private byte[] encodeTransport(byte transport_type) throws IOException
    { 
        //only point to point and acknowledge are valid
        if ((transport_type != 0) && (transport_type != 2))
        {
            throw new IOException();
        }
        // Required ids are checked before anything is built, so a missing one throws with no
        // partial output.
        byte[] accepted_param = required_TRANSPORT_TYPE_param_list[transport_type]; 
        for (byte req_param:accepted_param) 
        {
            if (TransportParameters[req_param] == false) //required field should be true
            {
                throw new IOException();
            }
        } 
        //type send
        byte[] transportData = new byte[1];
        // The first octet is the transport message type itself; every parameter record follows it.
        transportData[0] = transport_type;
        //Encode others   
        accepted_param = accepted_TRANSPORT_TYPE_param_list[transport_type];
        for (byte n = 0; n < 9; n++)
        {
            if (TransportParameters[n] == false) continue;
            if (!existInGivenList(n, accepted_param)) continue;
            switch (n) 
            {
                case 0: //teleservice id
                    transportData = encodeTransportParamTeleserviceId(transportData);
                    break;
                case 1: //service category
                    transportData = encodeTransportParamServiceCategory(transportData);
                    break;
                case 2: //originating address
                    transportData = encodeTransportParamAddress(false, transportData);
                    break;
                case 3: //originating subaddress
                    transportData = encodeTransportParamSubAddress(transportData);
                    break;
                case 4: //destination address
                    transportData = encodeTransportParamAddress(true, transportData);
                    break;
                case 5: //destination subaddress
                    transportData = encodeTransportParamSubAddress(transportData);
                    break;
                case 6: //bearer reply option
                    transportData = encodeTransportParamBearerReplyOption(transportData);
                    break;
                case 7: //cause codes
                    transportData = encodeTransportParamCauseCodes(transportData);
                    break;
                case 8: //bearer data
                    transportData = encodeTransportParamBearerData(transportData);
                    break;
                default:
                    break;
            }  
        }                  
        return transportData;
    }
    /**
     * Appends id 0, length 2 and the id as two big-endian octets; 4098 gives 0x00 0x02 0x10 0x02.
     */
    private byte[] encodeTransportParamTeleserviceId(byte[] preEncodingdata) throws IOException
    {
        byte[] result = extendByteArray(preEncodingdata, 4);
        int offset = lengthOfByteArray(preEncodingdata);//return length of byte array
        result[offset] = 0;//parameter id : TransportParamTeleserviceId is 0x00
        result[offset + 1] = 2;//parameter length : 2 bytes of teleservice id
        result[offset + 2] = (byte)((TransportParam_teleserviceCategory >> 8) & 0xFF);
        result[offset + 3] = (byte)(TransportParam_teleserviceCategory & 0xFF);
        return result;
    }
    /**
     * Same layout as the teleservice id record under id 1, with TransportParam_typeOfService
     * written as stored.
     */
    private byte[] encodeTransportParamServiceCategory(byte[] preEncodingdata)throws IOException
    {
        byte[] result = extendByteArray(preEncodingdata, 4);
        int offset = lengthOfByteArray(preEncodingdata);
        result[offset] = 1;//parameter id : TransportParamTeleserviceCategory is 0x01
        result[offset + 1] = 2;//parameter length : 2 bytes of service category
        result[offset + 2] = (byte)((TransportParam_typeOfService >> 8) & 0xFF);
        result[offset + 3] = (byte)(TransportParam_typeOfService & 0xFF);
        return result;
    }
    //0x02 for originationg, 0x04 for destination
    private byte[] encodeTransportParamAddress(boolean destFlag, byte[] preEncodingdata)
    throws IOException 
    { 
        //Encode Address
        boolean dataNetFlag = false, dtmfFlag = false;
        // Appends the originating (id 2) or destination (id 4) address. The size in bits is worked
        // out first, from 10 header bits, then the array is extended once and the fields written
        // in order. A DTMF address takes 4 bits per digit; otherwise each character takes 8 bits
        // plus a 3-bit type and, for non data network types, a 4-bit plan. Example: seven digits
        // with TYPE_UNKNOWN and plan 0 give 10 + 28 = 38 bits, a length octet of 5 and 7 added
        // bytes.
        int AddressLength = 10;//digit mode bit, number mode bit and 8 bits of field count
        byte[] srcAddr = destFlag ? TransportParam_toAddr : TransportParam_fromAddr;
        byte addrPlan = destFlag ? TransportParam_toAddrPlan : TransportParam_fromAddrPlan;
        byte[] toAddr = srcAddr;
        HtcWrapCdmaSmsIdValue.AddrNumberType addrType = destFlag ? TransportParam_toAddrType : TransportParam_fromAddrType;
        //need to remove the leading +
        if ((addrType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_UNKNOWN ||
             addrType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_INTERNATIONAL)&&
             (srcAddr != null) && (srcAddr.length > 0) && (srcAddr[0] == '+'))
        {
            // A leading '+' on an unknown or international address is dropped and the type set to
            // international, so '+' never reaches the DTMF test or the character data; toAddr is a
            // new array and the stored field keeps its '+'.
            toAddr = new byte[srcAddr.length - 1];
            System.arraycopy(srcAddr, 1, toAddr, 0, srcAddr.length - 1);
            addrType = HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_INTERNATIONAL;
        }
        // DTMF form is only tried for unknown, international or unknown data network types with
        // plan 0; an empty address counts as DTMF and encodes as a zero digit count.
        if ((addrType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_UNKNOWN
                || addrType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_INTERNATIONAL
                || addrType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_UNKNOWN_DATA_NETWORK) &&
            (addrPlan == 0)) 
        {
            if (lengthOfByteArray(toAddr) > 0) 
            {
                dtmfFlag = isDtmfAddress(toAddr);
            } 
            else 
            {
                dtmfFlag = true;
            }
        }
        int addressLength = lengthOfByteArray(toAddr);
        byte addrTypeParam = 0; // addrType is TYPE_UNKNOWN
        // In DTMF form no type or plan field is written, so addrTypeParam stays 0 and dataNetFlag
        // only sets the number mode bit.
        if (dtmfFlag) 
        {
            AddressLength += addressLength << 2;
            dataNetFlag = addrType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_UNKNOWN_DATA_NETWORK ? true : false;
        } 
        else 
        {
            switch (addrType) 
            {
                case TYPE_UNKNOWN:
                    break;
                case TYPE_INTERNATIONAL:
                    addrTypeParam = 1;
                    break;
                case TYPE_NATIONAL:
                    addrTypeParam = 2;
                    break;
                case TYPE_NETWORK_SPECIFIC:
                    addrTypeParam = 3;
                    break;
                case TYPE_SUBSCRIBER:
                    addrTypeParam = 4;
                    break;
                case TYPE_ABBREVIATED:
                    addrTypeParam = 6;
                    break;
                case TYPE_UNKNOWN_DATA_NETWORK:
                case TYPE_INTERNET_PROTOCOL:
                case TYPE_INTERNET_EMAIL_ADDRESS:
                    dataNetFlag = true;
                    break;
                default:
                    break;
            }
            // Data network addresses leave out the 4-bit plan, so they add 3 bits instead of 7.
            // Example: a 5-byte internet email address takes 10 + 40 + 3 = 53 bits, a length octet
            // of 7 and 9 added bytes.
            if (dataNetFlag) 
            {
                AddressLength += (addressLength << 3) + 3;
            } 
            else 
            {
                AddressLength += (addressLength << 3) + 7;
            }
        }
        //End of Encode Address

        byte[] transportParamData = extendByteArray(preEncodingdata,
                ((AddressLength+16+7)>>3));//Add Parameter Identifier & Parameter Length
        int offset = lengthOfByteArray(preEncodingdata);
        if (destFlag) 
        {
            transportParamData[offset] = 4;
        } 
        else 
        {
            transportParamData[offset] = 2;
        }
        // The length octet counts only the value octets, AddressLength rounded up, not the id and
        // length octets themselves.
        transportParamData[offset + 1] = (byte)((AddressLength+7)>>3); //byte width of parameter(>>3)
        // From here offset is a bit position just past the length octet, and every later field
        // goes through encodeBitStream in ascending order.
        offset = (offset + 2) << 3; //offset from parameter Id * 8
        if (dtmfFlag) 
        {
            offset = encodeBitStream(transportParamData, offset, 1, 0); //4 bit DTMF digits
        } 
        else 
        {
            offset = encodeBitStream(transportParamData, offset, 1, 1); //8 bit ASCII digits
        }
        if (dataNetFlag) 
        {
            offset = encodeBitStream(transportParamData, offset, 1, 1);
        } 
        else 
        {
            offset = encodeBitStream(transportParamData, offset, 1, 0);
        }
        if (dtmfFlag) 
        {
            // Digit count first, then one 4-bit code per digit from getEncodedDtmf.
            offset = encodeBitStream(transportParamData, offset, 8, addressLength);
            for (int i = 0; i < addressLength; i++) 
            {
                offset = encodeBitStream(transportParamData, offset, 4, getEncodedDtmf(toAddr[i]));
            }
        } 
        else //For the 8-bit ASCII, two sets of bit-dignit, octet, parameter are required to encode the address-data
        { 
            offset = encodeBitStream(transportParamData, offset, 3, addrTypeParam); //Address Type
            if (!dataNetFlag) 
            {
                //number plan is only present for non data network addresses
                offset = encodeBitStream(transportParamData, offset, 4, addrPlan);
            }
            offset = encodeBitStream(transportParamData, offset, 8, addressLength);
            offset = encodeBytesIntoBitStream(transportParamData, offset, 8, toAddr);
        }
        return transportParamData;
    }
    //0x03 for originationg, 0x05 for destination
    private byte[] encodeTransportParamSubAddress(byte[] preEncodingdata)
    throws IOException 
    {
        // Appends a sub-address record only for TYPE_INTERNET_PROTOCOL with a 4- or 16-byte
        // address; any other type or length returns the input array unchanged, so that flag adds
        // nothing. Transport ids 3 and 5 both come here and read the same sub-address fields.
        byte[] transportParamData = preEncodingdata;
        switch (TransportParam_subAddrType) 
        {
            case TYPE_INTERNET_PROTOCOL: 
            {
                int NSAP_internetCodePoint; //Only IPv4 or IPV6 shall be provide
                switch (TransportParam_subAddr.length) 
                {
                    case 4:
                        NSAP_internetCodePoint = 1;
                        break;
                    case 16:
                        NSAP_internetCodePoint = 0;
                        break;
                    default:
                        return transportParamData;
                }
                transportParamData = extendByteArray(preEncodingdata, (TransportParam_subAddr.length + 7));
                int offset = lengthOfByteArray(preEncodingdata);
                transportParamData[offset] = 5;
                transportParamData[offset + 1] = (byte) (TransportParam_subAddr.length + 2);
                // As with the other parameters, the bit offset starts 2 octets past the id octet,
                // after the id and length bytes that were just set.
                offset = (offset + 2) << 3;
                offset = encodeBitStream(transportParamData, offset, 3, 0);
                offset = encodeBitStream(transportParamData, offset, 1, 0);
                offset = encodeBitStream(transportParamData, offset, 8, TransportParam_subAddr.length);
                offset = encodeBitStream(transportParamData, offset, 8, 53);
                offset = encodeBitStream(transportParamData, offset, 16, NSAP_internetCodePoint);
                encodeBytesIntoBitStream(transportParamData, offset, 8, TransportParam_subAddr);
                break;
            }
            default:
                break;
        }
        return transportParamData;
    }
    
    private byte[] encodeTransportParamBearerReplyOption(byte[] preEncodingdata)
            throws IOException 
    {
        		// Three octets: id 6, length 1 and the 6-bit sequence number in the top bits, so a
        		// sequence number of 5 gives 0x14.
        		byte[] transportParamData = extendByteArray(preEncodingdata, 3);  //add TransportParamId, TransportParamLength, TransportParamData
        		int offset = lengthOfByteArray(preEncodingdata);
        		transportParamData[offset] = 6; //TranparamId:TRANSPORT_TYPE_BEARER_REPLY_OPTION is 6
        		transportParamData[offset + 1] = 1;//Length: Sum of bytes of bit-stream
        		transportParamData[offset + 2] = (byte) (TransportParam_replySeqNumber << 2);
        		return transportParamData;
    }    

    /**
     * The reply sequence number fills the top 6 bits and the error class the low 2 bits of one
     * octet, so the class must fit in 2 bits; a second octet with the error detail follows only
     * when the class is nonzero. Example: sequence 3 and class 2 give 0x0E with length 2.
     */
    private byte[] encodeTransportParamCauseCodes(byte[] preEncodingdata) throws IOException 
    {
        int param_length = 1;
        if (TransportParam_errorClass != 0) 
        {
            param_length += 1;
        }
        byte[] transportParamData = extendByteArray(preEncodingdata, param_length + 2);
        int offset = lengthOfByteArray(preEncodingdata);
        transportParamData[offset] = 7;
        transportParamData[offset + 1] = (byte) param_length;
        transportParamData[offset + 2] = (byte) (TransportParam_errorReplySeqNumber << 2 | TransportParam_errorClass);
        if (param_length > 1) 
        {
            transportParamData[offset + 3] = TransportParam_errorDetail;
        }
        return transportParamData;
    }    
    
    /**
     * Copies the bearer data bytes after id 8 and a length octet; a null bearer data array emits
     * no record. The length octet is the array length cast to a byte.
     */
    private byte[] encodeTransportParamBearerData(byte[] preEncodingdata)throws IOException
    {
        byte[] result = preEncodingdata;
        if (TransportParam_bearerData != null)
        {
            result = extendByteArray(preEncodingdata, TransportParam_bearerData.length + 2);
            int offset = lengthOfByteArray(preEncodingdata);
            result[offset] = 8;
            result[offset + 1] = (byte)TransportParam_bearerData.length;
            System.arraycopy(TransportParam_bearerData, 0, result, offset + 2, TransportParam_bearerData.length);
        }   
        return result;
    }
    
    
    /**
     * Subparameter 0 is in every required list in this class, so encodePdu throws unless this has
     * run.
     */
    public void fillinTeleserviceParamMessageID(short msgID) throws IOException
    {
        TeleserviceParameters[0] = true;
        TeleserviceParam_messageId = msgID;
        return;
    }
    //set userdata, assemble byte array together
    public void fillinTeleserviceParamUserData(byte userDataEncoding, byte[] userDataHeader, byte[] userData) throws IOException
    {
        //check if userDataEncoding is legal value
        switch (userDataEncoding) 
        {
            // Only encodings 0, 2, 3, 5, 6, 7, 8, 9 and 4 pass, and 4 also needs an even octet
            // count because each of its characters takes two octets. Any other value throws
            // IOException before any field changes.
            case 0:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                break;
            case 4:
                        //the count of Octets must be a even number
                       if ((lengthOfByteArray(userData) & 1) != 0) 
                       {
                            throw new IOException();
                       }
                break;
            default:
                throw new IOException();
        }
        // The arrays are kept by reference; for encoding 9 the user data encoder reads userData[0]
        // as the length in septets and the packed bytes after it.
        TeleserviceParameters[1] = true;
        TeleserviceParam_userDataEncoding = userDataEncoding;
        TeleserviceParam_userDataHeader = userDataHeader;
        TeleserviceParam_userData = userData;
        return;
    }
    
    /**
     * The six elements are year, month, day, hour, minute and second, turned into BCD octets by
     * encodeTimeStamp, which throws on a value out of range.
     */
    public void fillinTeleserviceParamAbsoluteValidity(short[] absoluteTimestamp) throws IOException
    {
        if (absoluteTimestamp.length != 6)
        {
            throw new IOException();
        }
        TeleserviceParameters[4] = true;
        TeleserviceParam_absoluteValidity = encodeTimeStamp(absoluteTimestamp);
        return;
    }
    
    /**
     * Priority is a 2-bit field, so only 0 to 3 pass; a negative byte fails because the unsigned
     * shift of its sign-extended value is nonzero.
     */
    public void fillinTeleserviceParamPriority(byte deliveryPriority) throws IOException
    {
        if ((deliveryPriority >>> 2) != 0)
        {
            throw new IOException();
        }   
        TeleserviceParameters[8] = true;
        TeleserviceParam_priority = deliveryPriority;
        return;
    }  
    
    /**
     * Language must fit one octet, 0 to 255; a negative short fails the shift test.
     */
    public void fillinTeleserviceParamLanguage(short language) throws IOException
    {
        if ((language >>> 8) != 0)
        {
            throw new IOException();
        }   
        TeleserviceParameters[13] = true;
        TeleserviceParam_language = (byte)language;
        return;
    }       
    
    /**
     * Only the six listed number types are accepted for the callback number; any other type throws
     * before any field changes.
     */
    public void fillinTeleserviceParamCallBack(HtcWrapCdmaSmsIdValue.AddrNumberType addrType, byte addrPlan,byte[] addrData) throws IOException 
    {
        switch (addrType) 
        {
            case TYPE_UNKNOWN:
            case TYPE_INTERNATIONAL:
            case TYPE_NATIONAL:
            case TYPE_NETWORK_SPECIFIC:
            case TYPE_SUBSCRIBER:
            case TYPE_ABBREVIATED:
                break;
            default:
                throw new IOException();
        }        
        TeleserviceParameters[14] = true;
        TeleserviceParam_senderAddrType = addrType;
        TeleserviceParam_senderAddrPlan = addrPlan;
        TeleserviceParam_senderAddr = addrData;
        return;
    }
    
    /**
     * Chooses the accepted and required subparameter lists, entries 0 and 1 of
     * accepted_param_list, from the message type and teleservice id, encodes the bearer data and
     * wraps it as a point-to-point transport message. Message type 7 uses the delivery report
     * lists for any id; otherwise each id from 4097 to 4103 except 4099 allows only its listed
     * types, and every other pairing throws IOException. Both the id and the message type are
     * stored before that check.
     */
    private byte[] encodeTeleservice(int teleserviceCategory, byte teleserviceMsgType) throws IOException
    {
        fillinTransportParamTeleserviceCategory(teleserviceCategory);
        // Kept in a field because encodeTeleserviceParamMessageID writes it into subparameter 0.
        TeleserviceMsgType = teleserviceMsgType;

        //accepted and required sub parameter lists
        byte[][] accepted_param_list = new byte[2][];
        byte[] TeleserviceData = null;    
        
        if (teleserviceMsgType == 7) //delivery report
        {
             accepted_param_list[0] = accepted_subparam_delivery_report;
             accepted_param_list[1] = required_subparam_delivery_report;
             TeleserviceData = encodeTeleserviceDeliveryReport(accepted_param_list);
        }
        else
        {
            switch(teleserviceCategory)
            {
                case 4097: //wireless paging
                    switch(teleserviceMsgType)
                    {
                        case 2: //submit
                            accepted_param_list[0] = accepted_subparam_WIRELESS_PAGING_submit;
                            accepted_param_list[1] = required_subparam_WIRELESS_PAGING_submit;
                            break;
                        case 5: //user ack
                            accepted_param_list[0] = accepted_subparam_WIRELESS_PAGING_user_ack;
                            accepted_param_list[1] = required_subparam_WIRELESS_PAGING_user_ack;
                            break;
                        default:
                            throw new IOException();
                    }
                    TeleserviceData = encodeTeleserviceWirelessPaging(accepted_param_list);
                    break;
                case 4098: //wireless messaging
                    switch(teleserviceMsgType)
                    {    
                        case 2:	//MO SMS
                            accepted_param_list[0] = accepted_subparam_WIRELESS_MESSAGING_submit;
                            accepted_param_list[1] = required_subparam_WIRELESS_MESSAGING_submit;
                            break;
                        case 1: //MT SMS
                            accepted_param_list[0] = accepted_subparam_WIRELESS_MESSAGING_delivery;
                            accepted_param_list[1] = required_subparam_WIRELESS_MESSAGING_delivery;
                            break;
                        case 3: //cancellation
                            accepted_param_list[0] = accepted_subparam_WIRELESS_MESSAGING_cancellation;
                            accepted_param_list[1] = required_subparam_WIRELESS_MESSAGING_cancellation;
                            break;
                        case 5: //user ack
                            accepted_param_list[0] = accepted_subparam_WIRELESS_MESSAGING_user_ack;
                            accepted_param_list[1] = required_subparam_WIRELESS_MESSAGING_user_ack;
                            break;
                        case 6: //read ack
                            accepted_param_list[0] = accepted_subparam_WIRELESS_MESSAGING_read_ack;
                            accepted_param_list[1] = required_subparam_WIRELESS_MESSAGING_read_ack;
                            break;
                        default:
                            throw new IOException();
                    }
                    TeleserviceData = encodeTeleserviceWirelessMessaging(accepted_param_list);
                    break;
                case 4100: //wireless application
                    if (teleserviceMsgType == 2)
                    {
                            accepted_param_list[0] = accepted_subparam_WIRELESS_APPLICATION;
                            accepted_param_list[1] = required_subparam_WIRELESS_APPLICATION;
                            TeleserviceData = encodeTeleserviceWirelessApplication(accepted_param_list);
                            break;
                    }
                    throw new IOException();
                case 4101: //wireless enhanced messaging
                    switch(teleserviceMsgType)
                    {    
                        case 2:
                            accepted_param_list[0] = accepted_subparam_WIRELESS_ENHANCED_MESSAGING_submit;
                            accepted_param_list[1] = required_subparam_WIRELESS_ENHANCED_MESSAGING_submit;
                            break;
                        case 3:
                            accepted_param_list[0] = accepted_subparam_WIRELESS_ENHANCED_MESSAGING_cancellation;
                            accepted_param_list[1] = required_subparam_WIRELESS_ENHANCED_MESSAGING_cancellation;
                            break;
                        case 5:
                            accepted_param_list[0] = accepted_subparam_WIRELESS_ENHANCED_MESSAGING_user_ack;
                            accepted_param_list[1] = required_subparam_WIRELESS_ENHANCED_MESSAGING_user_ack;
                            break;
                        case 6:
                            accepted_param_list[0] = accepted_subparam_WIRELESS_ENHANCED_MESSAGING_read_ack;
                            accepted_param_list[1] = required_subparam_WIRELESS_ENHANCED_MESSAGING_read_ack;
                            break;
                        default:
                            throw new IOException();
                    }    
                    TeleserviceData = encodeTeleserviceWirelessEnhancedMessaging(accepted_param_list);
                    break;
                case 4102: //service category programming
                    if (teleserviceMsgType == 2)
                    {
                            accepted_param_list[0] = accepted_subparam_SERVICE_CATEGORY_PROGRAMMING;
                            accepted_param_list[1] = required_subparam_SERVICE_CATEGORY_PROGRAMMING;
                            TeleserviceData = encodeTeleserviceServiceCategoryProgramming(accepted_param_list);
                        break;
                    }
                    throw new IOException();
                case 4103: //card application toolkit
                    switch(teleserviceMsgType)
                    {
                        case 2:
                            accepted_param_list[0] = accepted_subparam_CARD_APPLICATION_TOOLKIT_submit;
                            accepted_param_list[1] = required_subparam_CARD_APPLICATION_TOOLKIT_submit;
                            break;
                        case 5:
                            accepted_param_list[0] = accepted_subparam_CARD_APPLICATION_TOOLKIT_user_ack;
                            accepted_param_list[1] = required_subparam_CARD_APPLICATION_TOOLKIT_user_ack;
                            break;
                        default:
                            throw new IOException();
                    }
                    TeleserviceData = encodeTeleserviceCardApplicationToolkit(accepted_param_list);
                    break;
                default:
                    throw new IOException();
            }
        }  
        // The bearer data becomes transport parameter 8, and point-to-point requires only
        // parameter 0, which was set at the top of this method.
        fillinTransportParamBearerData(TeleserviceData);    
        return encodeTransport((byte) 0); //point to point
    }
    
    /**
     * These per-category methods all hand the lists chosen by encodeTeleservice to
     * encodeTeleserviceSubParam.
     */
    private byte[] encodeTeleserviceDeliveryReport(byte[][] accepted_param_list) throws IOException
    {
        return encodeTeleserviceSubParam(accepted_param_list);
    }    
        
    private byte[] encodeTeleserviceWirelessPaging(byte[][] accepted_param_list) throws IOException
    {
        return encodeTeleserviceSubParam(accepted_param_list);
    }
    
    private byte[] encodeTeleserviceWirelessMessaging(byte[][] accepted_param_list) throws IOException
    {
        return encodeTeleserviceSubParam(accepted_param_list);
    }
    
    private byte[] encodeTeleserviceWirelessApplication(byte[][] accepted_param_list) throws IOException
    {   
        return encodeTeleserviceSubParam(accepted_param_list);   
    }
    
    private byte[] encodeTeleserviceWirelessEnhancedMessaging(byte[][] accepted_param_list) throws IOException 
    {   
        return encodeTeleserviceSubParam(accepted_param_list);   
    } 
    
    private byte[] encodeTeleserviceServiceCategoryProgramming(byte[][] accepted_param_list) throws IOException 
    {   
        return encodeTeleserviceSubParam(accepted_param_list);   
    } 
    
    private byte[] encodeTeleserviceCardApplicationToolkit(byte[][] accepted_param_list) throws IOException 
    {   
        return encodeTeleserviceSubParam(accepted_param_list);   
    } 
    
    /**
     * Checks the ids in entry 1, the required list, then walks ids 0 to 23 and encodes each
     * flagged one in ascending order. A nonzero entry in the fixed-length table means this method
     * adds the id, length and zeroed value octets and encodeTeleserviceFixedLengthParameter fills
     * the value in place; zero means the variable-length writer appends its own whole record.
     * Every required list here contains 0, so a passing check leaves a non-null result.
     */
    private byte[] encodeTeleserviceSubParam(byte[][] Param_list) throws IOException
    { 
        byte[] required_param = Param_list[1];
        for (byte req_param:required_param) 
        {
            if (TeleserviceParameters[req_param] == false) //required field should be true
            {
                throw new IOException();
            }
        }      
        //Sub parameters are either fixed length or variable length
        byte param_id = 0;
        byte[] TeleserviceData = null;
        do 
        {
            if (TeleserviceParameters[param_id])
            {
                int param_lengh = HtcWrapCdmaSmsIdValue.fixedLengthSubparameter[param_id];
                if (param_lengh != 0) //fixed length
                {
                    TeleserviceData = extendByteArray(TeleserviceData, param_lengh+2);
                    // For fixed length L the new record is the last L + 2 octets: the id at length
                    // - L - 2, the length octet next, and the value from length - L, which is the
                    // byte offset passed on.
                    TeleserviceData[TeleserviceData.length-param_lengh-2] = param_id;
                    TeleserviceData[TeleserviceData.length-param_lengh-1] = (byte)param_lengh;
                    encodeTeleserviceFixedLengthParameter(param_id, TeleserviceData, TeleserviceData.length - param_lengh);
                } 
                else // variable length
                {
                    TeleserviceData = encodeTeleserviceVariableLengthParameter(param_id, TeleserviceData);
                }
            }

            param_id += 1;
        } while (param_id < 24);
        
        return TeleserviceData;          
    }
    
    /**
     * Dispatches by id to the fixed-length writers, each given the byte offset of its zeroed value
     * octets; an id without a case throws IOException.
     */
    private void encodeTeleserviceFixedLengthParameter(byte param_id, byte[] result, int offset) throws IOException 
    {
        switch (param_id) 
        {
            case 0: //message id
                encodeTeleserviceParamMessageID(result, offset);
                break;
            case 2: //user response code
                encodeTeleserviceParamUserResponseCode(result, offset);
                break;
            case 4: //absolute validity
                encodeTeleserviceParamAbsoluteValidity(result, offset);
                break;
            case 5: //relative validity
                encodeTeleserviceParamRelativeValidity(result, offset);
                break;
            case 6: //absolute delivery
                encodeTeleserviceParamAbsoluteDelivery(result, offset);
                break;
            case 7: //relative delivery
                encodeTeleserviceParamRelativeDelivery(result, offset);
                break;
            case 8: //priority
                encodeTeleserviceParamPriority(result, offset);
                break;
            case 9: //privacy
                encodeTeleserviceParamPrivacy(result, offset);
                break;
            case 10: //reply option
                encodeTeleserviceParamReplyOption(result, offset);
                break;
            case 13: //language
                encodeTeleserviceParamLanguage(result, offset);
                break;
            case 17: //message id in center
                encodeTeleserviceParamMessageIdInCenter(result, offset);
                break;
            case 21: //gsm tp failure
                encodeTeleserviceParamGsmTpFailure(result, offset);
                break;
            default:
                throw new IOException();
        }
    }
    
    /**
     * Each variable-length writer returns a new array with its whole record appended; an id
     * without a case throws IOException.
     */
    private byte[] encodeTeleserviceVariableLengthParameter(byte param_id, byte[] result) throws IOException 
    {
        switch(param_id) 
        {
            case 1: //user data
                result = encodeTeleserviceParamUserData(result);
                break;
            case 12: //alert on message delivery
                result = encodeTeleserviceParamAlertOnMessageDelivery(result);
                break;
            case 14: //callback number
                result = encodeTeleserviceParamCallBack(result);
                break;
            case 16: //multi encoding user data
                result = encodeTeleserviceParamMultiEncodingUserData(result);
                break;
            case 19: //broadcast service setting result
                result = encodeTeleserviceParamBroadcastServiceSettingResult(result);
                break;
            default:
                throw new IOException();
        }
        return result;
    }
    
    /**
     * Packs a 4-bit message type, the 16-bit message id and a 1-bit header indicator from the
     * start of the value octets. The indicator is 1 only when user data is flagged, a header array
     * is set and the teleservice id is 4101. Example: type 2, id 0x1234 and indicator 0 give 0x21
     * 0x23 0x40.
     */
    private void encodeTeleserviceParamMessageID(byte[] preEncodingdata, int offset)throws IOException
    {
        offset = offset << 3;
        offset = encodeBitStream(preEncodingdata, offset, 4, TeleserviceMsgType);
        offset = encodeBitStream(preEncodingdata, offset, 16, TeleserviceParam_messageId);
        if ((TeleserviceParameters[1] != false) && (TeleserviceParam_userDataHeader != null) && 
            (TransportParam_teleserviceCategory == 4101))
        {
            encodeBitStream(preEncodingdata, offset, 1, 1);
        } 
        else
        {
           encodeBitStream(preEncodingdata, offset, 1, 0);
        }
        return;
    }  
    
    /**
     * Builds subparameter 1 from the stored byte array unless a string payload is set, which sends
     * it to encodeTeleserviceParamUserDataEx instead. Bits per character start at 8, are 7 for
     * encodings 2, 3 and 9, 4 or 6 for encoding 1, and 7 or 8 for encoding 10 depending on bits of
     * the extended encoding; encodings 1 and 10 also add an 8-bit extended encoding field. The
     * whole size is computed first so the array is extended once.
     */
    private byte[] encodeTeleserviceParamUserData(byte[] currentData) throws IOException
    {   
        if(this.TeleserviceParam_userData_string != null)
        {
        	return encodeTeleserviceParamUserDataEx(currentData);
        }
        
        //check encode type and calculate the bits per char
        boolean needsExtraEncodingType = false;
        int bitsPerChar = 8; //maximum, 8bits in octet
        switch (TeleserviceParam_userDataEncoding) 
        {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                break;//bitsPerChar = 8; 
            case 1:
                switch (this.TeleserviceParam_userDataEncodingExtended)
                {
                    case 132:
                        bitsPerChar = 4;
                        break;
                    default:
                        bitsPerChar = 6;
                        break;
                }
                needsExtraEncodingType = true;
                break;
            case 2:
            case 3:
            case 9:
                bitsPerChar = 7;
                break;
           case 10:
               if ((this.TeleserviceParam_userDataEncodingExtended & 0x80) == 0)
               {
            	   if ((this.TeleserviceParam_userDataEncodingExtended & 0x2c) == 0)
            	   {
                       bitsPerChar = 7;
            	   }
               }
               else
               {
                   switch (this.TeleserviceParam_userDataEncodingExtended & 0xf0)
                   {
                       case 0xc0:
                       case 0xd0:
                           bitsPerChar = 7;
                           break;
                       case 0xf0:
                           if ((this.TeleserviceParam_userDataEncodingExtended & 0x04) == 0)
                           {
                               bitsPerChar = 7;
                           }
                           break;
                       default:
                           break;
                   }    
               }
               needsExtraEncodingType = true;
                   
           break;
            default:
                throw new IOException();
        }  

        //Parameter id, parameter length and 5 bits of encoding
        int preCalculatedLength = 8 + 8 + 5;
        if (needsExtraEncodingType)
        {
            preCalculatedLength += 8; //message type follows the encoding
        }
        //number of fields
        preCalculatedLength += 8; 

        int header_length = lengthOfByteArray(TeleserviceParam_userDataHeader);
        // The header is used only for teleservice id 4101 and a non-empty header; otherwise
        // header_length becomes 0, so the field count and the writes below ignore it.
        boolean header_enable = (TransportParam_teleserviceCategory == 4101) && (header_length > 0);
        int header_padding = 0;
        if (header_enable)
        {
            preCalculatedLength += (header_length<<3); //Size of Header: byte unit->bit unit, excluding length of "UserDataLength"
            // Fill bits bring the header up to whole characters. Example: a 5-byte header with
            // 7-bit characters is 40 bits, 40 % 7 = 5, so 2 fill bits make 42 bits, counted as 6
            // characters.
            header_padding = (header_length<<3) % bitsPerChar;
            if (header_padding > 0) //if not aligned to characters, add fill bits
            {
                header_padding = bitsPerChar - header_padding;
                preCalculatedLength += header_padding;
            }
        }
        else
        {
            header_length = 0;
        }
        //calculate the length of user data
        int length_of_user_data = 0;
        int user_data_padding = 0;
        //for GSM 7 bit default the first byte of TeleserviceParam_userData is the UDL in septets
        if (TeleserviceParam_userDataEncoding == 9) 
        {
            // The count is read unsigned, and the packed data sits from index 1 on. End padding
            // makes character bits plus header fill a multiple of 8: 10 septets with no header are
            // 70 bits, 70 & 7 = 6, so 2 fill bits are added.
            length_of_user_data = (TeleserviceParam_userData[0] & 0xff);
            preCalculatedLength += length_of_user_data * bitsPerChar; //length_of_user_data is UDL
            //add fill bits at the end to keep octet aligned
            user_data_padding = (length_of_user_data * bitsPerChar + header_padding) & 0x7;
            if (user_data_padding > 0)
            {   
                user_data_padding = 8 - user_data_padding; 
                preCalculatedLength += user_data_padding;                            
            }
        } 
        else
        {
            length_of_user_data = lengthOfByteArray(TeleserviceParam_userData);
            preCalculatedLength += length_of_user_data * bitsPerChar;
        } //End of calculate the length of user data
       
        // Example: encoding 8, no header and 10 data bytes give 21 + 8 + 80 = 109 bits, so the
        // array grows by 14 octets and the length octet below holds (109 - 16 + 7) >>> 3 = 12.
        byte[] transportParamData = extendByteArray(currentData, ((preCalculatedLength+7)>>>3));//Add Parameter Identifier & Parameter Length
        int offset = lengthOfByteArray(currentData); 
        transportParamData[offset] = 1;//TeleserviceParamId of user data
        transportParamData[offset + 1] = (byte)((preCalculatedLength-16+7) >>> 3);//Length: Sum of bytes of bit-stream

        offset = (offset + 2) << 3; //offset from parameterID8bit*8
        //5 bit char encode set, always 0 for wireless application
        byte usedUserDataEncoding = TransportParam_teleserviceCategory == 
                                    4100 ? 0:TeleserviceParam_userDataEncoding;
    
        offset = encodeBitStream(transportParamData, offset, 5, usedUserDataEncoding);
        if (needsExtraEncodingType)
        {
            offset = encodeBitStream(transportParamData, offset, 8, TeleserviceParam_userDataEncodingExtended);
        } 

        // Encoding 4 stores two octets per character, so the field count is half the byte count
        // while the data is still written one octet at a time.
        if (TeleserviceParam_userDataEncoding == 4) 
        {
            length_of_user_data >>>= 1; //16 bit characters
        } 

        //number of fields includes the header and its padding
        offset = encodeBitStream(transportParamData, offset, 8,
                ((header_length<<3) + header_padding)/bitsPerChar + length_of_user_data); 

        // Header octets come right after the field count; the fill bits after them are written in
        // the branch below for every encoding but 9.
        if (header_enable) 
        {                      
            offset = encodeBytesIntoBitStream(transportParamData, offset, 8, TeleserviceParam_userDataHeader);
        }
        //write user data byte by byte
        if (TeleserviceParam_userDataEncoding != 9) 
        {       
            // header_padding is 0 when no header is used, and encodeBitStream writes nothing for a
            // length of 0.
            offset = encodeBitStream(transportParamData, offset, header_padding, 0);
            offset = encodeBytesIntoBitStream(transportParamData, offset, bitsPerChar, TeleserviceParam_userData);
        } 
        else 
        {
            //write UD for gsm 7bitencoding
            int bitsRemained = length_of_user_data * 7 + header_padding + user_data_padding;
            // For encoding 9 the bytes after the septet count are copied as whole octets, enough
            // to cover the septets, the header fill and the end padding; no fill bits are written
            // separately. With 70 bits and 2 fill bits the loop copies bytes 1 to 9.
            int n = 1;
            while (bitsRemained > 0) 
            {
                offset = encodeBitStream(transportParamData, offset, 8, TeleserviceParam_userData[n] & 0xff);//To avoid negative value problem            
                bitsRemained -= 8;
                n += 1;
            }            
        }       							                     
        return transportParamData;
    }    
    
    /**
     * Encodes the string payload through encodeUserData, which returns the complete subparameter
     * including its id and length. Encoding failures are logged, and a null result then throws
     * IOException.
     */
    private byte[] encodeTeleserviceParamUserDataEx(byte[] currentData) throws IOException
    {
    	HtcWrapUserData uData = new HtcWrapUserData();
    	uData.setPayloadStr(this.TeleserviceParam_userData_string);
    	uData.setMsgEncoding(this.TeleserviceParam_userDataEncoding);
    	// Marking the encoding as set makes encodeUserDataPayload use the stored encoding rather
    	// than trying ASCII and then UTF-16.
    	uData.setMsgEncodingSet(true);
    	byte[] userData=null;
        try 
        {
        	userData = encodeUserData(uData);
        }
        catch(CodingException ce)
        {
        	Log.d("encodeTeleserviceParamUserDataEx","encode user data fail : "+ce);
        }
        catch(Exception e)
        {
        	Log.d("encodeTeleserviceParamUserDataEx","Exception: "+e);
        }
        if (userData==null)
        {
        	Log.d("encodeTeleserviceParamUserDataEx","user data encode fail!!!!!!!");
        	throw new IOException("user data encode fail");
        }
        byte[] transportParamData = extendByteArray(currentData, userData.length);
        int offset = lengthOfByteArray(currentData); 
        System.arraycopy(userData, 0, transportParamData, offset, userData.length);
        return transportParamData;
    }
    
    /**
     * Encodes the payload first so its size is known, rejects more than 140 payload octets, then
     * writes the complete subparameter 1 record: id, length, 5-bit encoding, an 8-bit message type
     * for encodings 1 and 10, the 8-bit field count, the data bits and zero padding up to an
     * octet. The length octet is paramBytes, the value bits rounded up to octets.
     */
    private byte[] encodeUserData(HtcWrapUserData uData) throws CodingException 
    {
        // it is easier to count the size of the parameter by
        // doing a dry encoding of the message

        encodeUserDataPayload(uData);
        if (uData.getPayload().length > 140) 
        {
            String s = "encoded user data too large (" + uData.getPayload().length + " > 140 bytes)"; 
            throw new CodingException(s);
        }
        // dataBits takes the padding bits the holder reports off the payload size; paramBits adds
        // the 5-bit encoding and the 8-bit field count. Example: 48 data bits give 61 bits, 8
        // value octets and 3 padding bits.
        int dataBits = uData.getPayload().length * 8 - uData.getPadingBits();
        int paramBits = dataBits + 13;

        if (uData.getMsgEncoding() == 1 || uData.getMsgEncoding() == 10) 
        {
            paramBits += 8;
        }

        int paramBytes = (paramBits / 8) + (((paramBits % 8) > 0) ? 1 : 0);
        int paddingBits = (paramBytes * 8) - paramBits;

        int bitsAllocatedValue = 0;
        bitsAllocatedValue += 8;            // 1 octet subparameter ID
        bitsAllocatedValue += 8;            // 1 octet subparameter length
        bitsAllocatedValue += 5;            // Message encoding
        if(uData.getMsgEncoding() == 1 || uData.getMsgEncoding() == 10) 
        {
            bitsAllocatedValue += 8;
        } 
        bitsAllocatedValue += 8;            // Num Fields
        bitsAllocatedValue += dataBits;             // Fill data size
        bitsAllocatedValue += paddingBits;          // 1 octet bit pad

        // bitsAllocatedValue equals 16 plus paramBytes times 8, because paramBits plus paddingBits
        // is a whole number of octets, so the division is exact: 10 octets in the example.
        int size = (bitsAllocatedValue/8);
        BitwiseOutputStream outStream = new BitwiseOutputStream(size);
        try                                 
        {
            outStream.write(8, 1);          // 1 octet subparameter id
            outStream.write(8, paramBytes);         // 1 octet subparameter length
            outStream.write(5, uData.getMsgEncoding()); // 5 bits message encoding
            if(uData.getMsgEncoding() == 1 ||  uData.getMsgEncoding() == 10) 
            {
                outStream.write(8, uData.getMsgType()); // 8 bits message type
            }

            outStream.write(8, uData.getNumFields());
            outStream.writeByteArray(dataBits, uData.getPayload());
            if (paddingBits > 0) outStream.write(paddingBits, 0); //pad to octet

        } 
        catch(BitwiseOutputStream.AccessException ae) 
        {
            Log.d("Corvin", "outputstrem write exception: " + ae);
        }

        return outStream.toByteArray();
    }

    /**
     * Fills the holder's payload, field count and encoding. A stored header sends it to the EMS
     * path; otherwise a set encoding chooses octet, GSM 7-bit, 7-bit ASCII or UTF-16, and any
     * other set encoding throws CodingException. With no set encoding it tries strict ASCII and
     * falls back to UTF-16 at the first character ASCII cannot hold.
     */
    private void encodeUserDataPayload(HtcWrapUserData uData) throws CodingException 
    {
    	// A missing string becomes an empty one for every encoding but octet, so the text encoders
    	// below get a non-null string.
    	if (uData.getPayloadStr() == null && uData.getMsgEncoding() != 0) 
    	{
    		Log.e("Cdma", "user data with null payloadStr");
    		uData.setPayloadStr("");
    	}

    	if (this.TeleserviceParam_userDataHeader != null) 
    		encodeEmsUserDataPayload(uData);
    	else if (uData.getMsgEncodingSet()) 
    	{
    		if (uData.getMsgEncoding() == 0) 
    		{
    			if (uData.getPayload() == null) 
    			{
    				Log.e("HtcWrapCdmaSmsEncoder", "user data with octet encoding but null payload");
    				uData.setPayload(new byte[0]);
    				uData.setNumFields(0);
    			} 
    			else 
    			{
    				uData.setNumFields(uData.getPayload().length);
    			}
    		} 
    		else 
    		{
    			if (uData.getPayloadStr() == null) 
    			{
    				Log.e("HtcWrapCdmaSmsEncoder", "non-octet user data with null payloadStr");
    				uData.setPayloadStr("");
    			}
	
    			if(uData.getMsgEncoding() == 9) //GSM 7 bit
    			{
    				// Septet offset 0 because no header is used here; the field count is the
    				// septet count from the packer, not the string length.
    				Gsm7bitCodingResult gcr = encode7bitGsm(uData.getPayloadStr(), 0, true);
    				uData.setPayload(gcr.data);
    				uData.setNumFields(gcr.septets);
    			} 
    			else if(uData.getMsgEncoding() == 2) //7 bit ASCII
    			{
    				// Forced mode turns characters without an ASCII code into spaces, so content
    				// never makes this branch throw; one field per character.
    				uData.setPayload(encode7bitAscii(uData.getPayloadStr(), true));
    				uData.setNumFields(uData.getPayloadStr().length());
    			} 
    			else if(uData.getMsgEncoding() == 4) //UTF-16
    			{
    				uData.setPayload(encodeUtf16(uData.getPayloadStr()));
    				// String.length counts UTF-16 code units, which matches the two octets per
    				// unit that encodeUtf16 produces.
    				uData.setNumFields(uData.getPayloadStr().length());
    			} 
    			else 
    			{
    				throw new CodingException("unsupported user data encoding (" + uData.getMsgEncoding() + ")");
    			}
    		}
    	} 
    	else 
    	{
            // We don't know the encoding, try ASCII first and then UTF-16.

    		boolean force = false;

    		// With force false, the first character without an ASCII code throws CodingException,
    		// which switches the whole message to UTF-16.
    		try 
    		{
    			uData.setPayload(encode7bitAscii(uData.getPayloadStr(), force));
    			uData.setMsgEncoding(2);
                } 
    		catch (CodingException ex) 
                {
                	uData.setPayload(encodeUtf16(uData.getPayloadStr()));
                	uData.setMsgEncoding(4);
                }
    		uData.setNumFields(uData.getPayloadStr().length());
    		uData.setMsgEncodingSet(true);
    	}
    }

    /**
     * Builds the payload with the stored header in front, using GSM 7-bit or UTF-16 when the
     * encoding is set; any other set encoding throws. Without a set encoding it tries 7-bit and
     * switches to UTF-16 when encode7bitEms throws CodingException.
     */
    private void encodeEmsUserDataPayload(HtcWrapUserData uData) throws CodingException 
    {
    	byte[] headerData = this.TeleserviceParam_userDataHeader;
    	if (uData.getMsgEncodingSet()) 
    	{
    		if (uData.getMsgEncoding() == 9) 
                {
    			encode7bitEms(uData, headerData, true);
    		} 
    		else if (uData.getMsgEncoding() == 4) 
    		{
    			encode16bitEms(uData, headerData);
    		} 
    		else 
    		{
    			throw new CodingException("unsupported EMS user data encoding (" + uData.getMsgEncoding() + ")");
    		}
    	} 
    	else
    	{
            // Try 7-bit and convert to 16-bit Unicode if it doesn't fit.
            try 
            {
            	encode7bitEms(uData, headerData, false);
            } 
    		catch (CodingException ex) 
    		{
            	encode16bitEms(uData, headerData);
            }
    	}
    }

    /**
     * udhSeptets rounds the header plus its length octet up to whole septets. For example, 6 bytes
     * is 48 bits, which rounds up to 7 septets. The header length octet and the header are written
     * into the space the packing leaves ahead of the text.
     */
    private void encode7bitEms(HtcWrapUserData uData, byte[] udhData, boolean force) throws CodingException
    {
    	int udhBytes = udhData.length + 1; // header size, plus header length octet
    	int udhSeptets = ((udhBytes * 8) + 6) / 7; // round up to nearest septet
    	Gsm7bitCodingResult gcr = encode7bitGsm(uData.getPayloadStr(), udhSeptets, force);
    	uData.setMsgEncoding(9);
    	uData.setMsgEncodingSet(true);
    	uData.setNumFields(gcr.septets);
    	uData.setPayload(gcr.data);
    	// gcr.data is the same array the holder now refers to, so the writes below change the
    	// stored payload directly.
    	byte[] tmpByte = gcr.data;
    	tmpByte[0] = (byte) udhData.length;
    	System.arraycopy(udhData, 0, tmpByte, 1, udhData.length);
    	
    	uData.setPayload(tmpByte);
    	
    	return;
    }
    /**
     * Calls the GSM alphabet packer with the given septet offset and splits its result: the first
     * octet, read unsigned, becomes the septet count and the rest the packed data. Any exception
     * is logged and null returned rather than thrown.
     */
    private Gsm7bitCodingResult encode7bitGsm(String msg, int septetOffset, boolean throwException) 
    {        
    	Gsm7bitCodingResult result = null;
    	try 
    	{
    		byte[] fullData = HtcWrapGsmAlphabet.stringToGsm7BitPacked(msg, septetOffset, !throwException, 0, 0);
    		result = new Gsm7bitCodingResult();
    		result.data = new byte[fullData.length - 1];
    		System.arraycopy(fullData, 1, result.data, 0, fullData.length - 1);
    		result.septets = fullData[0] & 0xff;
    	} 
    	catch(Exception ex) 
    	{
    		Log.d("HtcWrapCdmaSmsEncoder", "HtcWrapCdmaSmsEncoder exception: " + ex);
    		result = null;
    	}
    	return result;
    }

    /**
     * Writes each character as 7 bits from the charToAscii lookup, where -1 means no code. Without
     * force such a character throws CodingException; with force it becomes a space. A stream error
     * is also turned into CodingException.
     */
    private byte[]  encode7bitAscii(String msg, boolean force) throws CodingException 
    {           
        try 
        {
            // The stream is sized at one octet per character, more than the 7 bits each needs.
            BitwiseOutputStream outStream = new BitwiseOutputStream(msg.length());
            int msgLen = msg.length();
            for (int i = 0; i < msgLen; i++) 
            {
                int charCode = HtcWrapUserData.charToAscii.get(msg.charAt(i), -1);
                if (charCode == -1) 
                {
                    if (!force) 
                    {
                        throw new CodingException("cannot ASCII encode (" + msg.charAt(i) + ")");
                    }
                    outStream.write(7, 32); //unencodable characters become a space
                } 
                else 
                {
                    outStream.write(7, charCode);
                }
            }
            return outStream.toByteArray();
        } 
        catch (BitwiseOutputStream.AccessException ex) 
        {
            throw new CodingException("7bit ASCII encode failed: " + ex);
        }
    }

    /**
     * Big-endian UTF-16 without a byte order mark, two octets per code unit; a missing charset
     * becomes CodingException.
     */
    private byte[] encodeUtf16(String msg) throws CodingException 
    {
        try 
        {
            return msg.getBytes("utf-16be");
        } 
        catch (UnsupportedEncodingException ex) 
        {
            throw new CodingException("UTF-16 encode failed: " + ex);
        }
    }

    /**
     * Lays out the header length octet, the header, one zero octet when needed, then the UTF-16
     * text, so the text starts on a two-octet boundary. Example: a 4-byte header gives udhBytes 5,
     * padding 1 and 3 header code units; the text starts at octet 6 and the field count is 3 plus
     * the text code units.
     */
    private void encode16bitEms(HtcWrapUserData uData, byte[] udhData) throws CodingException 
    {      
        byte[] payload = encodeUtf16(uData.getPayloadStr());
        int udhBytes = udhData.length + 1; // header size, plus header length octet
        int udhCodeUnits = (udhBytes + 1) / 2; // round up to nearest UTF-16 code unit
        int udhPadding = udhBytes % 2;
        int payloadCodeUnits = payload.length / 2;

        uData.setMsgEncoding(4);
        uData.setMsgEncodingSet(true);
        uData.setNumFields(udhCodeUnits + payloadCodeUnits);
        uData.setPayload(new byte[uData.getNumFields() * 2]);
        byte[] tmpByte = new byte[udhData.length + 1 + udhPadding + payload.length];
        tmpByte[0] = (byte) udhData.length;
        System.arraycopy(udhData, 0, tmpByte, 1, udhData.length);
        System.arraycopy(payload, 0, tmpByte, udhBytes + udhPadding, payload.length);
    
        uData.setPayload(tmpByte);
    }
    
    /**
     * The fixed-length writers from here put a stored value into the value octets at the byte
     * offset they get; this one keeps the low 8 bits of the response code.
     */
    private void encodeTeleserviceParamUserResponseCode(byte[] preEncodingdata, int offset) throws IOException 
    {
        preEncodingdata[offset] = (byte)TeleserviceParam_userResponseCode;
        return;
    }  
    
    /**
     * Copies every octet of the stored BCD time stamp, which
     * fillinTeleserviceParamAbsoluteValidity builds as six octets.
     */
    private void encodeTeleserviceParamAbsoluteValidity(byte[] preEncodingdata, int offset) throws IOException 
    {
        System.arraycopy(this.TeleserviceParam_absoluteValidity, 0, preEncodingdata, offset, this.TeleserviceParam_absoluteValidity.length);
        return;
    }  
    
    private void encodeTeleserviceParamRelativeValidity(byte[] preEncodingdata, int offset) throws IOException 
    {
        preEncodingdata[offset] = this.TeleserviceParam_relativeValidity;
        return;
    }  
    
    private void encodeTeleserviceParamAbsoluteDelivery(byte[] preEncodingdata, int offset) throws IOException 
    {
        System.arraycopy(this.TeleserviceParam_absoluteDelivery, 0, preEncodingdata, offset, this.TeleserviceParam_absoluteDelivery.length);
        return;
    } 
    
    private void encodeTeleserviceParamRelativeDelivery(byte[] preEncodingdata, int offset) throws IOException 
    {
        preEncodingdata[offset] = this.TeleserviceParam_relativeDelivery;
        return;
    } 

    /**
     * Priority sits in the top 2 bits of its value octet; priority 2 gives 0x80.
     */
    private void encodeTeleserviceParamPriority(byte[] preEncodingdata, int offset) throws IOException 
    {
        offset = offset << 3; //offset from parameterID8bit*8
        encodeBitStream(preEncodingdata, offset, 2, this.TeleserviceParam_priority);
        return;
    } 
    
    /**
     * Privacy uses the same 2-bit layout as priority.
     */
    private void encodeTeleserviceParamPrivacy(byte[] preEncodingdata, int offset) throws IOException 
    {
        offset = offset << 3; //offset from parameterID8bit*8
        encodeBitStream(preEncodingdata, offset, 2, this.TeleserviceParam_privacy);
        return;
    } 
    
    /**
     * Four flags fill the top 4 bits of one octet in this order: manualAckRequest,
     * deliveryAckRequest, readAckRequest, deliveryReportRequest. Only deliveryAckRequest set gives
     * 0x40.
     */
    private void encodeTeleserviceParamReplyOption(byte[] preEncodingdata, int offset) throws IOException 
    {
        offset = offset << 3; //offset from parameterID8bit*8
        if (this.TeleserviceParam_manualAckRequest)
        {
            offset = encodeBitStream(preEncodingdata, offset, 1, 1);
        } 
        else
        {
            offset = encodeBitStream(preEncodingdata, offset, 1, 0);
        }
        
        if (this.TeleserviceParam_deliveryAckRequest)
        {
            offset = encodeBitStream(preEncodingdata, offset, 1, 1);
        } 
        else
        {
            offset = encodeBitStream(preEncodingdata, offset, 1, 0);
        }
          
        if (this.TeleserviceParam_readAckRequest)
        {
            offset = encodeBitStream(preEncodingdata, offset, 1, 1);
        } 
        else
        {
            offset = encodeBitStream(preEncodingdata, offset, 1, 0);
        }
          
        if (this.TeleserviceParam_deliveryReportRequest)
        {
            offset = encodeBitStream(preEncodingdata, offset, 1, 1);
        } 
        else
        {
            offset = encodeBitStream(preEncodingdata, offset, 1, 0);
        } 
        return;
    } 
    
    /**
     * Three octets: id 12, length 1 and the 2-bit alert value in the top bits, so 3 gives 0xC0.
     */
    private byte[] encodeTeleserviceParamAlertOnMessageDelivery(byte[] preEncodingdata) throws IOException 
    {
        byte[] transportParamData = extendByteArray(preEncodingdata, 3);  //add TeleserviceParaId, TeleserviceParamLength, TeleserviceParamData
        int offset = lengthOfByteArray(preEncodingdata);
        transportParamData[offset] = 12;//TeleserviceParamId:TELESERVICE_PARAM_ALERT_MSG_DELIVERY is 12
        transportParamData[offset + 1] = 1;//Length: Sum of bytes of bit-stream
        encodeBitStream(transportParamData, (offset + 2) << 3, 2, this.TeleserviceParam_alertOnDelivery);
        return transportParamData;
    } 
    
    private void encodeTeleserviceParamLanguage(byte[] preEncodingdata, int offset) throws IOException 
    {
        preEncodingdata[offset] = this.TeleserviceParam_language;
        return;
    } 
    
    /**
     * Appends subparameter 14 with the same scheme as the transport addresses but no number mode
     * bit, so the header is 9 bits. DTMF form is used only for TYPE_UNKNOWN with plan 0 and an
     * empty address or one of digits, '*' and '#'. Example: 10 DTMF digits give 9 + 40 = 49 bits,
     * a length octet of 7 and 9 added octets; 6 ASCII characters give 9 + 48 + 7 = 64 bits and a
     * length octet of 8.
     */
    private byte[] encodeTeleserviceParamCallBack(byte[] preEncodingdata) throws IOException 
    { 
        //Encode Address
        boolean dtmfFlag = false;
        int AddressLength = 9;//digit mode bit and 8 bits of field count
        if ((this.TeleserviceParam_senderAddrType == HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_UNKNOWN)
                && (this.TeleserviceParam_senderAddrPlan == 0))
        { 
            if (lengthOfByteArray(this.TeleserviceParam_senderAddr) > 0) 
            {
                dtmfFlag = isDtmfAddress(this.TeleserviceParam_senderAddr);
            } 
            else 
            {
                dtmfFlag = true;
            }            
        }
       
        int addressLength = lengthOfByteArray(this.TeleserviceParam_senderAddr);
        byte addrTypeParam = 0; // addrType is TYPE_UNKNOWN
        if (dtmfFlag) 
        {
            AddressLength += addressLength << 2;
        } 
        else 
        {
            switch (this.TeleserviceParam_senderAddrType) 
            {
                case TYPE_INTERNATIONAL:
                    addrTypeParam = 1;
                    break;
                case TYPE_NATIONAL:
                    addrTypeParam = 2;
                    break;
                case TYPE_NETWORK_SPECIFIC:
                    addrTypeParam = 3;
                    break;
                case TYPE_SUBSCRIBER:
                    addrTypeParam = 4;
                    break;
                case TYPE_ABBREVIATED:
                    addrTypeParam = 6;
                    break;
                default:
                    break;
            }
                AddressLength += (addressLength << 3) + 7;                
            
        }
        //End of Encode Address

        byte[] transportParamData = extendByteArray(preEncodingdata, ((AddressLength+16+7)>>3));//Add Parameter Identifier & Parameter Length
        int offset = lengthOfByteArray(preEncodingdata);
        transportParamData[offset] = 14;
        transportParamData[offset + 1] = (byte)((AddressLength+7)>>3); //byte width of parameter(>>3)
        offset = (offset + 2) << 3; //offset from parameter Id * 8
        if (dtmfFlag) 
        {
            offset = encodeBitStream(transportParamData, offset, 1, 0); //4 bit DTMF digits
        } 
        else 
        {
            offset = encodeBitStream(transportParamData, offset, 1, 1); //8 bit ASCII digits
        }
        
        if (dtmfFlag) 
        {
            offset = encodeBitStream(transportParamData, offset, 8, addressLength);
            for (int i = 0; i < addressLength; i++) 
            {
                offset = encodeBitStream(transportParamData, offset, 4, getEncodedDtmf(this.TeleserviceParam_senderAddr[i]));
            }
        } 
        else //For the 8-bit ASCII, two sets of bit-dignit, octet, parameter are required to encode the address-data
        { 
            offset = encodeBitStream(transportParamData, offset, 3, addrTypeParam); //Address Type
            offset = encodeBitStream(transportParamData, offset, 4, this.TeleserviceParam_senderAddrPlan);
            offset = encodeBitStream(transportParamData, offset, 8, addressLength);
            offset = encodeBytesIntoBitStream(transportParamData, offset, 8, this.TeleserviceParam_senderAddr);
        }      
        return transportParamData;
    }  
    
    /**
     * Appends subparameter 16 with one block per entry, each a 5-bit encoding, an 8-bit count and
     * the data at 7 or 8 bits per byte, packed one after another with no padding between. The two
     * arrays are read in step, so TeleserviceParam_encodingUserData needs at least as many entries
     * as the encoding list. Example: a 7-bit block of 10 bytes (83 bits) and an 8-bit block of 4
     * bytes (45 bits) give 128 bits, a length octet of 16 and 18 added octets.
     */
    private byte[] encodeTeleserviceParamMultiEncodingUserData(byte[] preEncodingdata) throws IOException
    {      
       int TotalAlphBetNum = lengthOfByteArray(TeleserviceParam_encodingUserDataEncoding);
       int ParameterLength = 0;      
       int bitsPerChar = 0;
       int[] charSize = new int[TotalAlphBetNum];//needed char size for each alphabet
       //switch by encode type and count the user data length                           
       for (int n = 0; n < TotalAlphBetNum; n++)
       {
           switch(TeleserviceParam_encodingUserDataEncoding[n])
           {
                case 0:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                       bitsPerChar = 8;
                       break;
                case 2:
                case 3:
                case 9:
                       bitsPerChar = 7;
                       break;
                default:
                       throw new IOException(); 
           } 
           charSize[n] = bitsPerChar;
           //5 bits of encoding and 8 bits of field count per user data
           ParameterLength += lengthOfByteArray(TeleserviceParam_encodingUserData[n]) * bitsPerChar + 13;                 
       } 
       
       byte[] transportParamData = extendByteArray(preEncodingdata, ((ParameterLength+16+7)>>3));//Add Parameter Identifier & Parameter Length
       int offset = lengthOfByteArray(preEncodingdata);                 
       transportParamData[offset] = 16;
       transportParamData[offset+1] = (byte)(ParameterLength+7 >> 3);   // byte width of parameter(>>3)
       offset = (offset + 2) << 3; //offset from parameter Id * 8        
       for (int n = 0; n < TotalAlphBetNum; n++)
       {
           offset = encodeBitStream(transportParamData, offset, 5, TeleserviceParam_encodingUserDataEncoding[n]); 
           int length_of_user_data = lengthOfByteArray(TeleserviceParam_encodingUserData[n]);
            // Encoding 4 counts two octets per character, while charSize stays 8 so every octet is
            // still written.
            if (TeleserviceParam_encodingUserDataEncoding[n] == 4) 
            {
               length_of_user_data >>>= 1; //16 bit characters
            }            
           offset = encodeBitStream(transportParamData, offset, 8, length_of_user_data); 
           offset = encodeBytesIntoBitStream(transportParamData, offset, charSize[n], 
                                                 TeleserviceParam_encodingUserData[n]);
       }
       return transportParamData;
    }
    
    /**
     * The 16-bit id fills both value octets.
     */
    private void encodeTeleserviceParamMessageIdInCenter(byte[] preEncodingdata, int offset) throws IOException 
    {
        offset = offset << 3; //offset from parameterID8bit*8
        encodeBitStream(preEncodingdata, offset, 16, this.TeleserviceParam_messageIdInCenter);
        return;
    } 
    //each setting result takes 3 octets
    private byte[] encodeTeleserviceParamBroadcastServiceSettingResult(byte[] preEncodingdata) throws IOException
    {
        // Each result is a 16-bit category, a 4-bit result and 4 zero bits, so the length octet is
        // three times the count, 6 for two results, and the array grows by 8;
        // TeleserviceParam_settingTypeOfService needs at least as many entries as
        // TeleserviceParam_settingResult.
        int resultLength = lengthOfByteArray(this.TeleserviceParam_settingResult);
        int ParameterLength = resultLength*(16+4+4);      
        byte[] transportParamData = extendByteArray(preEncodingdata, ((ParameterLength+16+7)>>3));//Add Parameter Identifier & Parameter Length
        int offset = lengthOfByteArray(preEncodingdata);                 
        transportParamData[offset] = 19;
        transportParamData[offset+1] = (byte)( ParameterLength >> 3);   // byte width of parameter(>>3)
        offset = (offset + 2) << 3; //offset from parameter Id * 8        
        for (int n = 0; n < resultLength; n++) 
        {
            offset = encodeBitStream(transportParamData, offset, 16, this.TeleserviceParam_settingTypeOfService[n]);                 
            offset = encodeBitStream(transportParamData, offset, 4, this.TeleserviceParam_settingResult[n]);    
            offset = encodeBitStream(transportParamData, offset, 4, 0); //Bit reserved        
        }
        return transportParamData;                 
    }
    
    private void encodeTeleserviceParamGsmTpFailure(byte[] preEncodingdata, int offset) throws IOException 
    {
        preEncodingdata[offset] = this.TeleserviceParam_gsmTpFailure;
        return;
    } 
        
    //transport parameter ids accepted for point to point
    static final byte[] accepted_param_POINT_TO_POINT = 
    {
        0, 1, 4, 5, 2, 3, 6, 8
    };          
    
    /**
     * Type 0 requires only id 0, and its accepted list allows every id except 7; encodeTransport
     * still emits them in ascending id order.
     */
    static final byte[] required_param_POINT_TO_POINT = 
    { 	//mandatory field
        0
    };
    
    /**
     * Acknowledge accepts destination address, destination sub-address and cause codes, and
     * requires ids 4 and 7.
     */
    static final byte[] accepted_param_ACKNOWLEDGE = 
    {
        4, 5, 7
    };

    static final byte[] required_param_ACKNOWLEDGE = 
    {
        4, 7
    };
    
    /**
     * Indexed by transport type value; the null at index 1 is never read because encodeTransport
     * rejects every type but 0 and 2 first.
     */
    static final byte[][] accepted_TRANSPORT_TYPE_param_list = 
    {
    accepted_param_POINT_TO_POINT, //TRANSPORT_TYPE_POINT_TO_POINT
    		null, //TRANSPORT_TYPE_BROADCAST
    accepted_param_ACKNOWLEDGE  //TRANSPORT_TYPE_ACKNOWLEDGE
    };
    
    static final byte[][] required_TRANSPORT_TYPE_param_list = 
    {
    required_param_POINT_TO_POINT, //TRANSPORT_TYPE_POINT_TO_POINT
    		null, //TRANSPORT_TYPE_BROADCAST
    required_param_ACKNOWLEDGE  //TRANSPORT_TYPE_ACKNOWLEDGE
    };

    //for dtmf address
    private static final byte[] ascIItoDtmfDigit = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#'};
    /**
     * Indexed by 4-bit DTMF code; entries 0 and 13 to 15 hold 0, and accepted digits only produce
     * codes 1 to 12.
     */
    private static final byte[] dtmfDigitToAscII = 
    {
        0,    '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#', 0,   0,   0  
    };
    //Mask bits for encode translation
    private static final short[] bitsMaskLeft = 
    {
    0, 0x80, 0xC0, 0xE0, 0xF0, 0xF8, 0xFC, 0xFE, 0xFF
    };
    /**
     * bitsMaskRight[k] keeps the k least significant bits and bitsMaskLeft[k] the k most
     * significant, for k from 0 to 8; encodeBitStream uses the left mask to keep earlier bits and
     * the right mask to cut data to the field width.
     */
    private static final short[] bitsMaskRight = 
    {
    0, 0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F, 0xFF
    };
    //teleservice sub parameter ids accepted and required for each message type
    static final byte[] accepted_subparam_WIRELESS_PAGING_submit = 
    {
        0, 1, 8, 9, 10, 14, 16, 17
    };
    
    /**
     * Entries in these lists are teleservice subparameter ids that index TeleserviceParameters;
     * each required list names the flags encodeTeleserviceSubParam insists on.
     */
    static final byte[] required_subparam_WIRELESS_PAGING_submit = 
    {
        0
    };
    
    static final byte[] accepted_subparam_WIRELESS_PAGING_user_ack = 
    {
        0, 1, 2, 16, 17
    };
    
    static final byte[] required_subparam_WIRELESS_PAGING_user_ack = 
    {
        0
    };
    
    static final byte[] accepted_subparam_WIRELESS_MESSAGING_submit = 
    {
        0, 1, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 16, 17
    };
    
    static final byte[] accepted_subparam_WIRELESS_MESSAGING_delivery = 
    {
        0, 1, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17
    };
    
    static final byte[] required_subparam_WIRELESS_MESSAGING_submit = 
    {
        0
    };
    static final byte[] required_subparam_WIRELESS_MESSAGING_delivery = 
    {
        0
    };
    
    static final byte[] accepted_subparam_WIRELESS_MESSAGING_cancellation = 
    {
                    0
    };
    
    static final byte[] required_subparam_WIRELESS_MESSAGING_cancellation = 
    {
                    0
    };
    
    static final byte[] accepted_subparam_WIRELESS_MESSAGING_user_ack = 
    {
        0, 1, 2, 16, 17
    };
    
    static final byte[] required_subparam_WIRELESS_MESSAGING_user_ack = 
    {
                    0
    };
    
    static final byte[] accepted_subparam_WIRELESS_MESSAGING_read_ack = 
    {
                    0, 1, 16, 17
    };
    
    static final byte[] required_subparam_WIRELESS_MESSAGING_read_ack = 
    {
                    0
    };
    
    static final byte[] accepted_subparam_WIRELESS_APPLICATION = 
    {
                    0, 1
    };
    
    /**
     * Wireless application requires both the message id and user data.
     */
    static final byte[] required_subparam_WIRELESS_APPLICATION = 
    {
                    0, 1
    };
    
    static final byte[] accepted_subparam_WIRELESS_ENHANCED_MESSAGING_submit = 
    {
        0, 1, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 16, 17
    };
    
    /**
     * Enhanced messaging submit requires user data as well as the message id; id 4101 is also the
     * only teleservice id for which the byte array path writes a user data header.
     */
    static final byte[] required_subparam_WIRELESS_ENHANCED_MESSAGING_submit = 
    {
        0, 1
    };
    
    static final byte[] accepted_subparam_WIRELESS_ENHANCED_MESSAGING_cancellation = 
    {
        0
    };
    
    static final byte[] required_subparam_WIRELESS_ENHANCED_MESSAGING_cancellation = 
    {
        0
    };
    
    static final byte[] accepted_subparam_WIRELESS_ENHANCED_MESSAGING_user_ack = 
    {
        0, 1, 2, 16, 17
    };
    
    static final byte[] required_subparam_WIRELESS_ENHANCED_MESSAGING_user_ack = 
    {
        0
    };
    
    static final byte[] accepted_subparam_WIRELESS_ENHANCED_MESSAGING_read_ack = 
    {
        0, 1, 16, 17
    };
    
    static final byte[] required_subparam_WIRELESS_ENHANCED_MESSAGING_read_ack = 
    {
        0
    };
    
    static final byte[] accepted_subparam_SERVICE_CATEGORY_PROGRAMMING = 
    {
    		0, 19
    };
    
    /**
     * Service category programming requires subparameter 19, which the broadcast setting result
     * writer encodes.
     */
    static final byte[] required_subparam_SERVICE_CATEGORY_PROGRAMMING = 
    {
    		0, 19
    };
    
    static final byte[] accepted_subparam_CARD_APPLICATION_TOOLKIT_submit = 
    {
                    0, 1
    };
    
    static final byte[] required_subparam_CARD_APPLICATION_TOOLKIT_submit = 
    {
                    0, 1
    };
    
    static final byte[] accepted_subparam_CARD_APPLICATION_TOOLKIT_user_ack = 
    {
                    0, 1, 2
    };
    
    static final byte[] required_subparam_CARD_APPLICATION_TOOLKIT_user_ack = 
    {
                    0
    };
    
    /**
     * Used for message type 7 with any teleservice id; only the message id is required.
     */
    static final byte[] accepted_subparam_delivery_report = 
    {
        0, 1, 13, 16, 21
    };
    
    static final byte[] required_subparam_delivery_report = 
    {
        0
    };
    
    //Generic variables for Transport-Services Parameters
    byte TransportParam_replySeqNumber;
    byte TransportParam_errorClass;
    byte TransportParam_errorDetail;
    /**
     * Set by fillinTransportParamTeleserviceCategory to 0 to 65535; the user data encoders also
     * read it, where 4101 enables the header and 4100 forces encoding 0.
     */
    int  TransportParam_teleserviceCategory;
    int  TransportParam_typeOfService;
    byte TransportParam_toAddrPlan;
    byte TransportParam_errorReplySeqNumber;
    /**
     * Destination type, plan and bytes come from fillinTransportParamDestAddress and are encoded
     * when flag 4 is set.
     */
    HtcWrapCdmaSmsIdValue.AddrNumberType TransportParam_toAddrType;
    HtcWrapCdmaSmsIdValue.AddrNumberType TransportParam_subAddrType;
    byte[] TransportParam_subAddr;
    byte[] TransportParam_toAddr;
    /**
     * Originating type, plan and bytes come from fillinTransportParamOrigAddress and are encoded
     * when flag 2 is set.
     */
    HtcWrapCdmaSmsIdValue.AddrNumberType TransportParam_fromAddrType;
    byte TransportParam_fromAddrPlan;
    byte[] TransportParam_fromAddr;
    byte[] TransportParam_bearerData;

    //Generic variables for Teleservice Parameters
    byte TeleserviceMsgType;
    byte TeleserviceParam_alertOnDelivery;
    byte TeleserviceParam_gsmTpFailure;
    byte TeleserviceParam_language;
    byte TeleserviceParam_senderAddrPlan;
    HtcWrapCdmaSmsIdValue.AddrNumberType TeleserviceParam_senderAddrType;
    short TeleserviceParam_messageId;
    short TeleserviceParam_messageIdInCenter;
    short TeleserviceParam_userResponseCode;
    /**
     * Extended encoding octet used with user data encodings 1 and 10; it sets the character width
     * and is written after the 5-bit encoding.
     */
    short TeleserviceParam_userDataEncodingExtended;
    /**
     * User data encoding; encodeTeleserviceParamUserData derives bits per character from it, and
     * the string path hands it to encodeUserDataPayload.
     */
    byte TeleserviceParam_userDataEncoding;
    byte TeleserviceParam_priority;
    byte TeleserviceParam_privacy;
    byte TeleserviceParam_relativeValidity;
    byte TeleserviceParam_relativeDelivery;
    byte[] TeleserviceParam_senderAddr;
    byte[] TeleserviceParam_userData;
    /**
     * Header bytes without their length octet; the byte array path writes them only for
     * teleservice id 4101, while on the string path any non-null header selects the EMS encoders.
     */
    byte[] TeleserviceParam_userDataHeader;
    byte[] TeleserviceParam_absoluteDelivery;
    byte[] TeleserviceParam_absoluteValidity;
    short[] TeleserviceParam_settingTypeOfService;
    byte[] TeleserviceParam_settingResult;
    byte[] TeleserviceParam_encodingUserDataEncoding;
    /**
     * One data array per entry of TeleserviceParam_encodingUserDataEncoding, at the same index.
     */
    byte[][] TeleserviceParam_encodingUserData;
    /**
     * Checked exception for text encoding failures; encodePdu does not declare it, so
     * encodeTeleserviceParamUserDataEx catches it and throws IOException when no data results.
     */
    class CodingException extends Exception 
    {
	
    	public CodingException(String s) 
    	{
            super(s);
    	}
    }

    /**
     * When non-null, user data is built from this string and TeleserviceParam_userDataEncoding,
     * and the byte array user data field is not read on that path.
     */
    String TeleserviceParam_userData_string = null;

    /**
     * Reply option flags, written in this field order as the top four bits by
     * encodeTeleserviceParamReplyOption.
     */
    boolean TeleserviceParam_manualAckRequest;
    boolean TeleserviceParam_deliveryAckRequest;
    boolean TeleserviceParam_readAckRequest;
    boolean TeleserviceParam_deliveryReportRequest;

    //flags of the filled parameters, indexed by parameter id
    boolean[] TransportParameters = new boolean[9];
    /**
     * One flag per teleservice subparameter id 0 to 23, matching the walk in
     * encodeTeleserviceSubParam, as TransportParameters does for transport ids 0 to 8. Nothing
     * here sets a flag back to false, so a reused encoder keeps every earlier parameter.
     */
    boolean[] TeleserviceParameters = new boolean[24];

    /**
     * Result of encode7bitGsm: data is the packed octets without the leading count octet, and
     * septets is that count read unsigned.
     */
    class Gsm7bitCodingResult 
    {
	byte[] data;
	int septets;
    }
}
