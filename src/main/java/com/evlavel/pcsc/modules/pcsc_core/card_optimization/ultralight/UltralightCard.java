/*
 * Keeps an in-memory byte cache of named data items stored on an Ultralight card, with item
 * positions taken from a KeyDataDefinition, and moves them to and from the card in 4-byte blocks.
 * readData fetches 16-byte or larger windows and slices every defined item that fits into the
 * cache. writeData only updates the cache and marks the code dirty until writeDataToCard flushes
 * it. Items in groups with transaction support exist twice, once in each half of their group, and
 * a layout indicator selects the valid half; a flush writes to the other half and then rewrites
 * the indicator. Reads, flushes and structure initialisation first call checkAuthentication, which
 * runs SAM-backed PICC authentication once per instance with the card UID as diversification
 * input.
 */
package com.evlavel.pcsc.modules.pcsc_core.card_optimization.ultralight;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.CardException;
import com.evlavel.pcsc.modules.pcsc_core.communication.CommunicationManagerUltralight;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.MfPlusException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight.PiccManagerUltralight;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight.UltralightException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyType;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireAppDto;
import com.evlavel.pcsc.modules.privatecomm.picc.ultralight.data.UltralightDataDto;
import com.evlavel.pcsc.modules.privatecomm.sam.SamKeyDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Each instance serves one card session: the cache, the dirty list and the authentication flag
 * live only in memory, so a new instance starts unauthenticated, with an empty cache and an
 * unknown layout.
 */
public class UltralightCard {

	private static Logger LOGGER;
	/**
	 * Bytes per card block. Each block number is a byte offset divided by this, and each position
	 * inside a block is a byte offset modulo this.
	 */
	private static final int BLOCK_SIZE = 4; 
	
	private final SamManager samManager;
	private final PiccManagerUltralight piccManager;
	private final CommunicationManagerUltralight communicationManagerUltralight;
	private final KeyDataDefinition dataDefinition;
	/**
	 * Maps each data code to its bytes. It holds values sliced from card reads as well as values
	 * set through writeData. fillVariableMap never replaces an entry, so a later card read does
	 * not overwrite a pending local value.
	 */
	private final Map<String, byte[]> variableMap;
	/**
	 * Codes already loaded from the card. readData returns the cached bytes for these codes
	 * without a card access.
	 */
	private final ArrayList<String> readFlagVariableMap;
	/**
	 * Codes changed by writeData and not yet written. writeDataToCard always takes index 0, so
	 * codes are flushed in the order they were first changed. getTrailingDataInBlock removes any
	 * code it merges into another item's block.
	 */
	private final ArrayList<String> dirtyFlagVariableMap;
	
	private final String cardLayoutCode;
	/**
	 * A value of -1 means the layout indicator has not been read yet. readValidData reads it on
	 * first use, and writeDataToCard sets it after a flush.
	 */
	private int cardLayout = -1;
	/**
	 * Only checkAuthentication sets this flag. Calling authenticatePicc directly leaves it false,
	 * so the next checked operation authenticates again.
	 */
	private boolean authenticated;
	private byte[] diversificationInput;
	
	
	/**
	 * Uses the PICC manager's current card UID as the diversification input.
	 */
	public UltralightCard(SamManager samManager,
			PiccManagerUltralight piccManager,
			KeyDataDefinition dataDefinition, String cardLayoutCode) throws UltralightException, Exception {
		super();
		this.samManager = samManager;
		this.piccManager = piccManager;
		this.dataDefinition = dataDefinition;
		this.communicationManagerUltralight = new CommunicationManagerUltralight(samManager, piccManager);
		this.cardLayoutCode = cardLayoutCode;
		this.variableMap = new HashMap<>();
		this.readFlagVariableMap = new ArrayList<>();
		this.dirtyFlagVariableMap = new ArrayList<>();
		this.authenticated = false;
		setDiversificationInput(piccManager.getCurrentCardUid());
	}
	
	/**
	 * Same as the other constructor, but uses the given UID as the diversification input instead
	 * of asking the PICC manager for it.
	 */
	public UltralightCard(byte[] cardUid, SamManager samManager,
			PiccManagerUltralight piccManager,
			KeyDataDefinition dataDefinition, String cardLayoutCode) throws UltralightException, Exception {
		super();
		this.samManager = samManager;
		this.piccManager = piccManager;
		this.dataDefinition = dataDefinition;
		this.communicationManagerUltralight = new CommunicationManagerUltralight(samManager, piccManager);
		this.cardLayoutCode = cardLayoutCode;
		this.variableMap = new HashMap<>();
		this.readFlagVariableMap = new ArrayList<>();
		this.dirtyFlagVariableMap = new ArrayList<>();
		this.authenticated = false;
		setDiversificationInput(cardUid);
	}
	
	/**
	 * Reads the 4-byte layout indicator from the fixed block of the layout item, with no layout
	 * shift applied, decodes it little-endian and caches it as read. Example: bytes 01 00 00 00
	 * give layout 1.
	 */
	private void readCardLayout() throws UltralightException, NfcReaderCommunicationException, Exception {	
		checkAuthentication();
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		byte cardLayoutArray[] = piccManager.read((byte)(dataDefinition.getUltralightDatas().get(cardLayoutCode).getDataGroup().getBlockLocation()+ 
				dataDefinition.getUltralightDatas().get(cardLayoutCode).getOffsetInDataGroup() / BLOCK_SIZE), BLOCK_SIZE);
		cardLayout = ByteHelper.bytesToIntLittleEndian(cardLayoutArray, 0); 
		variableMap.put(cardLayoutCode, cardLayoutArray);
		readFlagVariableMap.add(cardLayoutCode);
		stopWatch.stop();
		LOGGER.debug("cardLayout time: {}ms", stopWatch.getTime()); 
		LOGGER.debug("Currently used card layout: {}.", cardLayout);
	}
	
	public SamManager getSamManager() {
		return samManager;
	}

	public PiccManagerUltralight getPiccManager() {
		return piccManager;
	}

	public CommunicationManagerUltralight getCommunicationManager() {
		return this.communicationManagerUltralight;
	}

	/**
	 * A later authenticatePicc call uses the new value, but checkAuthentication does not
	 * authenticate again once its flag is set.
	 */
	public void setDiversificationInput(byte[] diversificationInput) {
		this.diversificationInput = diversificationInput;
	}

	/**
	 * Injects secret key in the empty NXP TAG.
	 * <br>This function is used only for first personalisation of empty NXP TAG with secret key.
	 * 
	 * @param keyIdOnSam - SAM key ID.
	 * @param keyVersionOnSam - key version.
	 * @param diversificationInput - diversification input data.
	 * @throws CardException 
	 * @throws UltralightException 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 * @throws Exception
	 */
	public void injectKey(int keyIdOnSam, byte keyVersionOnSam, byte[] diversificationInput) throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		// Resolves the SAM key number from the configured key ID. No PICC authentication is
		// attempted before pre-personalisation.
		byte keyNumberOnSam = getPiccKeyNumberOnSam(keyIdOnSam);
		this.prePersonalize(keyNumberOnSam, keyVersionOnSam, diversificationInput);
	}	
	
	/**
	 * When firstPersonalisation is true, the properties are sent without authenticating first.
	 * Otherwise checkAuthentication runs PICC authentication if this instance has not done so yet.
	 */
	public void setAuthProperties(boolean firstPersonalisation, byte authAddress, boolean restrictWriteOnly) throws CardException, UltralightException, NfcReaderCommunicationException, Exception {
		if (!firstPersonalisation) {
			checkAuthentication();
		}	
		this.communicationManagerUltralight.setAuthProperties(authAddress, restrictWriteOnly);
	}	
	
	public void writeFirstLockBytes(byte[] lockBytes) throws CardException, UltralightException, NfcReaderCommunicationException, Exception {
		// Writes at block 2 without calling checkAuthentication.
		piccManager.write((byte) 2, (byte) 2, lockBytes);
	}
	
	/**
	 * Writes initial data to card. Should be called just after first authentication and after PICC authentication.
	 * 
	 * @throws CardException 
	 * @throws UltralightException 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 * @throws Exception
	 */
	public void initializeCardStructure() throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		checkAuthentication();
		
		// Marks every defined item dirty with its hex-decoded initial value. The layout item's
		// initial value is now in the cache, so the indicator lookup in writeDataToCard returns
		// that value rather than the card's, because fillVariableMap never overwrites an entry.
		Iterator<String> dataIterator = dataDefinition.getUltralightDatas().keySet().iterator();
		UltralightDataDto data;
		while (dataIterator.hasNext()) {
			data = dataDefinition.getUltralightDatas().get(dataIterator.next());
			writeData(data.getCode(), ByteHelper.hexStringToByteArray(data.getInitialValue()));
		}
		// Passing the layout code sends transaction groups to the half opposite the current
		// indicator, after which the indicator is rewritten.
		writeDataToCard(cardLayoutCode);
		stopWatch.stop();
		LOGGER.debug("Card structure initialization: " + stopWatch.getTime());
	}
	
	
	/**
	 * Performs PICC authentication.
	 * 
	 * @throws CardException 
	 * @throws UltralightException 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 * @throws Exception
	 */
	public void authenticatePicc() throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		
		// A missing definition fails before any SAM or reader traffic.
		if (this.dataDefinition == null) {
			throw new Exception(" Key data definition not loaded.");
		}
		byte[] location;
		try {
			// Looks up the key location among the SAM AV2 PICC keys. Any exception there, such as
			// a missing table or entry, falls back to the AV3 PICC keys.
			location = ByteHelper.hexStringToByteArray(this.dataDefinition.getSamAV2Keys().get(SamKeyType.PICC).get(this.dataDefinition.getUltralightKey().getSamKeyId()).getKeyLocation());
		} catch (Exception e) {
			location = ByteHelper.hexStringToByteArray(this.dataDefinition.getSamAV3Keys().get(SamKeyType.PICC).get(this.dataDefinition.getUltralightKey().getSamKeyId()).getKeyLocation());
		}
		// A one-byte location is left-padded with a zero so that bytesToShort has two bytes to
		// read. The short is then narrowed to a byte, which keeps only its low 8 bits.
		location = (location.length == 1) ? ByteHelper.concat(new byte[] { 0 }, location) : location;
		byte keyNumberOnSam = (byte) ByteHelper.bytesToShort(location, 0);
			
		// The key version comes from the first app in the DESFire app map's key order; an empty
		// map makes next() throw NoSuchElementException. The mask keeps the version's low byte.
		int appId = dataDefinition.getDesfireApps().keySet().iterator().next();
		byte keyVersionOnSam =  (byte) (dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue() & 0xff);
		
		// Layer 3 is activated on the reader before the TDEA authentication runs with the stored
		// diversification input.
		this.piccManager.getReaderManager().activateLayer3();
		this.communicationManagerUltralight.authenticatePiccTdea(keyNumberOnSam, keyVersionOnSam, diversificationInput);
		stopWatch.stop();
		LOGGER.debug("PICC authentication time: " + stopWatch.getTime());
	}
	
	
	/**
	 * Write data into variable.
	 * It does not write data to card, it just changes appropriate variable which is mapped to some location on the card.
	 * 
	 * @param code
	 * @param data
	 * @throws CardException 
	 * @throws UltralightException 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 * @throws Exception
	 */
	public void writeData(String code, byte[] data) throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		
		// Only the cache changes here; no authentication or card access takes place, and the array
		// itself is stored without a copy. A code that is already dirty is not added twice, so it
		// keeps its original place in the flush order.
		variableMap.put(code, data);
		if (!dirtyFlagVariableMap.contains(code)) {
			dirtyFlagVariableMap.add(code);
		}
		
		stopWatch.stop();
	}
	
	
	/**
	 * Writes data to card.
	 * 
	 * @param layoutCode
	 * @throws CardException 
	 * @throws UltralightException 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 * @throws Exception
	 */
	public void writeDataToCard(String layoutCode) throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		StopWatch stopWatch = new StopWatch();
		StopWatch blockWriteStopWatch = new StopWatch();
		
		stopWatch.start();		
		checkAuthentication();		
		
		int validCardLayout;
		int workingCardLayout;
		// Without a layout code, both layouts are 0: transaction groups go to their first half and
		// the indicator is rewritten as 0. Otherwise the indicator is read under layout 0 and the
		// working layout is the other one. Example: valid 0 gives working 1, and valid 1 gives
		// working 0.
		if (layoutCode == null || layoutCode.equals("")) {
			validCardLayout = 0;
			workingCardLayout = 0;
		} else {
			validCardLayout = ByteHelper.bytesToIntLittleEndian(readData(layoutCode, 0), 0);
			workingCardLayout = (validCardLayout + 1) % 2;
		}
		
		String code;
		int tmpCardLayout;
		byte blockLocation;
		byte offsetInBlock;
		byte[] data;
		while (!dirtyFlagVariableMap.isEmpty()) {
			code = dirtyFlagVariableMap.get(0);
			
			// Only groups with transaction support are redirected to the working half; all other
			// groups use layout 0.
			tmpCardLayout = ((dataDefinition.getUltralightDatas().get(code).getDataGroup().isTransactionSupport()) ? workingCardLayout : 0);
			// The block is the group start plus (offset in group, plus half the group size for
			// layout 1) divided by 4. Example: group at block 8, size 16, item offset 6. Layout 0
			// gives 8 + 6/4 = 9, and layout 1 gives 8 + (6 + 8)/4 = 11.
			blockLocation = (byte)(dataDefinition.getUltralightDatas().get(code).getDataGroup().getBlockLocation() 
					+ (dataDefinition.getUltralightDatas().get(code).getOffsetInDataGroup() + 
							((tmpCardLayout != 0) ? dataDefinition.getUltralightDatas().get(code).getDataGroup().getGroupSize() / 2 : 0)
							) / BLOCK_SIZE);
			
			// Position inside that block, including the group's own offset in block. Example: item
			// offset 6 with group offset 0 gives 2.
			offsetInBlock = (byte)((dataDefinition.getUltralightDatas().get(code).getOffsetInDataGroup() + dataDefinition.getUltralightDatas().get(code).getDataGroup().getOffsetInBlock()) % BLOCK_SIZE);
			
			
			// Items that start on a block boundary and fill at least one block are written as they
			// are. Any other item is merged with the items sharing its block, so their bytes are
			// kept. Example: a 2-byte item at position 2 goes through getTrailingDataInBlock.
			if (offsetInBlock == 0 && dataDefinition.getUltralightDatas().get(code).getDataType().getSize() * dataDefinition.getUltralightDatas().get(code).getNumberOfDataItems() >= BLOCK_SIZE) {
				data = variableMap.get(code);
			} else {
				data = getTrailingDataInBlock(code, tmpCardLayout, validCardLayout);
			}
			
			LOGGER.debug("writing to card: " + code);
			// Removing by value drops this code. Neighbours merged above were already removed
			// inside getTrailingDataInBlock, so the loop does not write them again and ends once
			// every dirty code has gone out.
			dirtyFlagVariableMap.remove(code);
			
			blockWriteStopWatch.start();
			// The whole buffer is passed. It can reach past one block for multi-block items or
			// merged neighbours.
			piccManager.write(blockLocation, data);
			blockWriteStopWatch.stop();
			LOGGER.debug("Writing data {}: {}ms", ByteHelper.byteArrayToHexString(data), blockWriteStopWatch.getTime());
			blockWriteStopWatch.reset();
		}
		dirtyFlagVariableMap.clear();
		
		// set new card layout code
		byte[] newCardLayoutArray = ByteHelper.intToBytesLittleEndian(workingCardLayout);
		// The indicator is written only after all items are on the card, at its fixed block. The
		// cache and cardLayout are then updated to match.
		piccManager.write((byte)(dataDefinition.getUltralightDatas().get(cardLayoutCode).getDataGroup().getBlockLocation() +
				dataDefinition.getUltralightDatas().get(cardLayoutCode).getOffsetInDataGroup() / BLOCK_SIZE), newCardLayoutArray);
		variableMap.put(cardLayoutCode, newCardLayoutArray);
		cardLayout = workingCardLayout;
		
		stopWatch.stop();
		LOGGER.debug("write data to card time: " + stopWatch.getTime());
	}
	
	
	/**
	 * Read and return data from the card.
	 * 
	 * @param code
	 * @return byte array
	 * @throws CardException 
	 * @throws UltralightException 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 * @throws Exception
	 */
	public byte[] readValidData(String code) throws CardException, UltralightException, SamException, Exception {
		checkAuthentication();
		// On first use, reads and caches the indicator in the same way readCardLayout does. Later
		// calls reuse the stored layout until writeDataToCard changes it.
		if (cardLayout == -1) {
			byte cardLayoutArray[] = piccManager.read((byte)(dataDefinition.getUltralightDatas().get(cardLayoutCode).getDataGroup().getBlockLocation()+ 
					dataDefinition.getUltralightDatas().get(cardLayoutCode).getOffsetInDataGroup() / BLOCK_SIZE), BLOCK_SIZE);
			cardLayout = ByteHelper.bytesToIntLittleEndian(cardLayoutArray, 0);
			variableMap.put(cardLayoutCode, cardLayoutArray);
			readFlagVariableMap.add(cardLayoutCode);
		}
		return this.readData(code, this.cardLayout);
	}
	
	/**
	 * Read and return data from the card.
	 * 
	 * @param code
	 * @return byte array
	 * @throws CardException 
	 * @throws UltralightException 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 * @throws Exception
	 */
	public byte[] readData(String code, int cardLayout) throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		checkAuthentication();
		
		// Codes already loaded are served from the cache without a card read. The cache is keyed
		// by code only, so a value loaded under one layout is returned for any later layout
		// argument.
		if (!readFlagVariableMap.contains(code)) {
			// Same block formula as in writeDataToCard, except that the half-group shift is
			// multiplied by the layout: layout 0 adds nothing and layout 1 adds half the group
			// size.
			byte blockNumber = (byte) (dataDefinition.getUltralightDatas().get(code).getDataGroup().getBlockLocation() + 
					(dataDefinition.getUltralightDatas().get(code).getOffsetInDataGroup() + 
							((dataDefinition.getUltralightDatas().get(code).getDataGroup().isTransactionSupport()) ? (dataDefinition.getUltralightDatas().get(code).getDataGroup().getGroupSize() / 2) * cardLayout : 0)
							) / BLOCK_SIZE);
			byte variableSize = (byte)(dataDefinition.getUltralightDatas().get(code).getDataType().getSize() * dataDefinition.getUltralightDatas().get(code).getNumberOfDataItems());
			
			// Items under 16 bytes take one read at their block, which fillVariableMap treats as
			// 16 bytes. Larger items read whole 16-byte chunks. Example: a 20-byte item reads
			// ceil(20/16) = 2 chunks, which is 32 bytes.
			if (variableSize < 16) {
				read(blockNumber, cardLayout);
			} else {
				read(blockNumber, variableSize, cardLayout);
			}
		}
		return variableMap.get(code);
	}
	
	
	/**
	 * Generates cmac offline
	 * 
	 * @param keyNumberOnSam - SAM key number.
	 * @param keyVersionOnSam - SAM key version.
	 * @param macLength - CMAC length.
	 * @param diversificationData - diversification data.
	 * @param inputData - input data for CMAC.
	 * @throws CardException
	 * @throws DesFireException
	 * @throws MfPlusException
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 * @throws Exception
	 */
	public byte[] generateCmacOffline(byte keyNumberOnSam, byte keyVersionOnSam, byte macLength, byte[] diversificationData, byte[] inputData) throws CardException, DesFireException, MfPlusException, SamException, NfcReaderCommunicationException, Exception {
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		// The SAM is activated with the key and the diversification data before the CMAC is
		// requested. No PICC authentication is involved.
		samManager.activateOffline(keyNumberOnSam, keyVersionOnSam, diversificationData);
		byte[] result = communicationManagerUltralight.getCmacOffline(macLength, keyNumberOnSam, keyVersionOnSam, false, diversificationData, inputData);
		stopWatch.stop();
		LOGGER.debug("GenerateCmacOffline: {}ms", stopWatch.getTime());
		return result;
	}
	
	
	private void fillVariableMap(byte[] data, byte blockNumber, byte length, int cardLayout) throws CardException {	
		// First block past the read window. Example: block 8 with 16 bytes gives 12, so the window
		// covers blocks 8 to 11.
		byte lastAddress = (byte) (blockNumber + length / BLOCK_SIZE);
		
		// Every defined item is checked, not just the one requested, so a single read can fill
		// several cache entries.
		for (Map.Entry<String, UltralightDataDto>  entry : dataDefinition.getUltralightDatas().entrySet()) {
			UltralightDataDto variable = entry.getValue();
			byte variableSize = (byte)(variable.getDataType().getSize() * variable.getNumberOfDataItems());
			int tmpCardLayout = (variable.getDataGroup().isTransactionSupport()) ? cardLayout : 0;
				
			byte variableBlockNumber = (byte)(variable.getDataGroup().getBlockLocation() + 
					(variable.getOffsetInDataGroup() + ((tmpCardLayout != 0)? variable.getDataGroup().getGroupSize() / 2 : 0)) / BLOCK_SIZE);
			byte variableOffsetInBlock = (byte)((variable.getDataGroup().getOffsetInBlock() + variable.getOffsetInDataGroup()) % BLOCK_SIZE);
			
			// An item is taken only if it starts at or after the first read block, its last byte
			// lies before lastAddress, and it is not cached yet. Example: window 8 to 11, item at
			// block 9, position 2, size 4. Its last block is 9 + (2 + 4 - 1)/4 = 10, so it is
			// sliced from index (9 - 8)*4 + 2 = 6.
			if ((variableBlockNumber >= blockNumber) && (variableBlockNumber + (variableOffsetInBlock + variableSize - 1) / BLOCK_SIZE < lastAddress)
					&&!variableMap.containsKey(variable.getCode())) {
				variableMap.put(variable.getCode(), ByteHelper.subArray(data, (variableBlockNumber - blockNumber) * BLOCK_SIZE + variableOffsetInBlock, variableSize));
				readFlagVariableMap.add(variable.getCode());
			}
		}	
	}
	
	
	private void read(byte blockNumber, int cardLayout) throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {	
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		byte data[] = piccManager.read(blockNumber);
		stopWatch.stop();
		
		StopWatch fillStopWatch = new StopWatch();
		fillStopWatch.start();
		// Slices every item that lies within the 16 bytes starting at this block.
		fillVariableMap(data, blockNumber, (byte) 16, cardLayout);
		fillStopWatch.stop();
		LOGGER.info("Read data from card: {}ms; Fill variable map: {}ms", stopWatch.getTime(), fillStopWatch.getTime()); 
	}
	
	
	private void read(byte blockNumber, byte length, int cardLayout) throws CardException, UltralightException, SamException, Exception {	
		// Rounds up to whole 16-byte chunks. Example: length 17 gives 2 chunks, which is 32 bytes.
		int numberOfBlocks2Read = (int) Math.ceil(length / 16.0);
		byte[] data = piccManager.read(blockNumber, numberOfBlocks2Read * 16);
		fillVariableMap(data, blockNumber, (byte)(numberOfBlocks2Read * 16), cardLayout);
	}

	
	/**
	 * Builds the bytes to write for an item that does not fill whole aligned blocks. The item goes
	 * at its position in a zero-filled buffer rounded up to whole blocks. Every other item that
	 * touches the item's first block is then copied in: pending values come from the cache, with
	 * their dirty flag cleared, and all others come from the card under the valid layout.
	 */
	private byte[] getTrailingDataInBlock(String code, int workingCardLayout, int validCardLayout) throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		
		short blockNumber = (short)(dataDefinition.getUltralightDatas().get(code).getDataGroup().getBlockLocation() + 
				(dataDefinition.getUltralightDatas().get(code).getOffsetInDataGroup() + 
						((workingCardLayout != 0) ? dataDefinition.getUltralightDatas().get(code).getDataGroup().getGroupSize() / 2 : 0)
						) / BLOCK_SIZE);

		short offsetInBlock = (short)((dataDefinition.getUltralightDatas().get(code).getOffsetInDataGroup() + 
				dataDefinition.getUltralightDatas().get(code).getDataGroup().getOffsetInBlock()) % BLOCK_SIZE);
		
		// Example: position 1 with a 2-byte value gives 3, rounded up to 4. Position 2 with a
		// 4-byte value gives 6, rounded up to 8.
		int dataSize = offsetInBlock + variableMap.get(code).length;
		
		if ((dataSize % BLOCK_SIZE) != 0) {
			dataSize = dataSize + (BLOCK_SIZE - (dataSize % BLOCK_SIZE));
		}
		
		byte[] data = new byte[dataSize];
		System.arraycopy(variableMap.get(code), 0, data, offsetInBlock, variableMap.get(code).length);
		
		for (Map.Entry<String, UltralightDataDto>  entry : dataDefinition.getUltralightDatas().entrySet()) {
			UltralightDataDto dataDto = entry.getValue();
			
			// A neighbour's blocks shift by half the group only when its group has transaction
			// support and the target layout is 1.
			short dataStartBlock = (short) (dataDto.getDataGroup().getBlockLocation() + 
					(dataDto.getOffsetInDataGroup() + 
							((workingCardLayout != 0 && dataDto.getDataGroup().isTransactionSupport()) ? dataDto.getDataGroup().getGroupSize() / 2 : 0)
							) / BLOCK_SIZE);
			short dataStopBlock = (short) (dataDto.getDataGroup().getBlockLocation() + 
					(dataDto.getOffsetInDataGroup() + 
							((workingCardLayout != 0 && dataDto.getDataGroup().isTransactionSupport()) ? dataDto.getDataGroup().getGroupSize() / 2 : 0)
							+ (dataDto.getNumberOfDataItems() * dataDto.getDataType().getSize()-1)) / BLOCK_SIZE); 
			
			// Find all overlaided variables
			if (((dataStartBlock == blockNumber) || (dataStopBlock == blockNumber) || (dataStartBlock < blockNumber && dataStopBlock > blockNumber)) && !dataDto.getCode().equals(code)) {
				byte[] preceedingData; 
				// Get data of the overlaided variable and insert it into the data byte array 
				if (dirtyFlagVariableMap.contains(dataDto.getCode())) {
					// the 'dirty' data which are not in a card yet. Variable map is used
					preceedingData = variableMap.get(dataDto.getCode());
					// Clearing the flag keeps the flush loop from writing this neighbour again,
					// because its value goes out in this buffer.
					dirtyFlagVariableMap.remove(dataDto.getCode());
				} else {
					// this data is already on the card. Card layout should not change
					preceedingData = readData(dataDto.getCode(), validCardLayout); 
				}
				
				// Stays 0 for neighbours that begin in an earlier block, because their trimmed
				// bytes land at the start of the block.
				int locationInSector = 0;
				if (dataStartBlock == blockNumber) {
					// start of the preceeding data is the same as start of the inquired data
					locationInSector = (dataDto.getOffsetInDataGroup() + dataDto.getDataGroup().getOffsetInBlock()) % BLOCK_SIZE;
				} else {
					// some preceeding bytes has to be removed from the head of the data
					int offsetInStartBlock = dataDto.getOffsetInDataGroup() % BLOCK_SIZE;
					// Drops the leading bytes that lie in the previous block. Example: offset 6 in
					// the group gives offsetInStartBlock 2, so the first 2 bytes are cut and the rest is copied
					// from index 0.
					preceedingData = ByteHelper.subArray(preceedingData, BLOCK_SIZE - offsetInStartBlock, preceedingData.length - (BLOCK_SIZE - offsetInStartBlock));
				}
				
				// data array can be longer if preceeding data stops after block end
				if ((locationInSector + preceedingData.length) > BLOCK_SIZE) {
					// Example: a neighbour at position 2 with 4 bytes needs 6 bytes, so for a
					// one-block buffer 2 zero bytes are appended.
					data = ByteHelper.concat(data, new byte[(locationInSector + preceedingData.length) - BLOCK_SIZE]);
				}
				// Neighbours are copied after the item itself, so where ranges overlap, the
				// neighbour's bytes take precedence.
				System.arraycopy(preceedingData, 0, data, locationInSector, preceedingData.length);
			}
		}
		return data; 
	}
	
	
	// Checks status of the ultralight authentication and performs authentication if needed.
	private void checkAuthentication() throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		// The flag is set only after authenticatePicc returns, so a failure leaves it false and
		// the next call tries again.
		if (authenticated == false) {
			LOGGER.debug("PICC authentication...");
			authenticatePicc();
			this.authenticated = true;
		} 
	}
	

	private void prePersonalize(byte keyNumberOnSam, byte keyVersionOnSam, byte[] diversificationInput) throws CardException, UltralightException, SamException, NfcReaderCommunicationException, Exception {
		this.communicationManagerUltralight.prePersonalize(keyNumberOnSam, keyVersionOnSam, diversificationInput);
	}
	
	private byte getPiccKeyNumberOnSam(int keyIdOnSam) throws CardException {
		byte[] location;
		// The key table is chosen by the SAM's version; any other version throws CardException.
		switch (samManager.getSamVersion()) {
		case AV3:
			String keyLocation;			
			// An OFFLINE_CRYPTO entry for the ID takes precedence over the PICC entry. If neither
			// exists, the PICC lookup fails with a NullPointerException.
			if (this.dataDefinition.getSamAV3Keys().get(SamKeyType.OFFLINE_CRYPTO).get(keyIdOnSam) == null) {
				keyLocation = dataDefinition.getSamAV3Keys().get(SamKeyType.PICC).get(keyIdOnSam).getKeyLocation();
			} else {
				keyLocation = dataDefinition.getSamAV3Keys().get(SamKeyType.OFFLINE_CRYPTO).get(keyIdOnSam).getKeyLocation();
			}
			// Example: "5" becomes "05", which decodes to one byte; that byte is zero-padded to
			// two bytes for bytesToShort, and the result is narrowed to its low byte.
			keyLocation = (keyLocation.length() % 2 == 0) ? keyLocation : "0" + keyLocation; // Padding to have even string length			
			location = ByteHelper.hexStringToByteArray(keyLocation);
			location = (location.length == 1) ? ByteHelper.concat(new byte[] { 0 }, location) : location;
			return (byte) ByteHelper.bytesToShort(location, 0);
			
		case AV2:
			// Same lookup order as the AV3 branch, against the AV2 tables.
			if (this.dataDefinition.getSamAV2Keys().get(SamKeyType.OFFLINE_CRYPTO).get(keyIdOnSam) == null) {
				keyLocation = dataDefinition.getSamAV2Keys().get(SamKeyType.PICC).get(keyIdOnSam).getKeyLocation();
			} else {
				keyLocation = dataDefinition.getSamAV2Keys().get(SamKeyType.OFFLINE_CRYPTO).get(keyIdOnSam).getKeyLocation();
			}
			keyLocation = (keyLocation.length() % 2 == 0) ? keyLocation : "0" + keyLocation; // Padding to have even string length
			location = ByteHelper.hexStringToByteArray(keyLocation);
			location = (location.length == 1) ? ByteHelper.concat(new byte[] { 0 }, location) : location;
			return (byte) ByteHelper.bytesToShort(location, 0);
			
		default:
			throw new CardException("Only SAM AV3 and SAM AV2 are supported.");
		}
	}
}
