package com.evlavel.pcsc.modules.pcsc_core.communication.sam;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.GenericCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.KeyManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KucEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccAuthentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccDataManager;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

/**
 * Operations on a SAM: session state, SAM authentication, the key and KUC stores, offline
 * cryptography, and helpers for DesFire, MIFARE Plus and Ultralight cards. Multistep operations
 * come as Part1/Part2 pairs or first/finalize flags. The second call receives only the data
 * returned in between, so anything else it needs, such as key number or diversification input, has
 * to be kept by the implementation between the two calls.
 */
public interface SamManager
{
	/**
	 * This session key pair (encryption and MAC) is held separately from the host session key pair
	 * set through setHostSessionKey and setHostSessionMacKey.
	 */
	public void setSessionKey(byte[] sessionKey);

	public void setSessionKeyMac(byte[] sessionKeyMac);

	/**
	 * This interface has no setters for these flags. The AV2 implementation receives both values
	 * through its constructor.
	 */
	public boolean isCryptoEnabled();

	public boolean isCmacEnabled();

	public byte[] getSessionKey();

	public byte[] getSessionKeyMac();

	/**
	 * The spelling is part of the interface. Renaming it changes every implementation and caller.
	 */
	public byte[] getTrasactionIdentifier();

	public void setTrasactionIdentifier(byte[] transactionIdentifier);

	public byte[] getHostSessionKey();

	public void setHostSessionKey(byte[] hostSessionKey);

	public byte[] getHostSessionMacKey();

	public void setHostSessionMacKey(byte[] hostSessionMacKey);

	/**
	 * The host command counter is an int with its own setter. It is separate from the short
	 * command counter below, whose accessors may throw SamException.
	 */
	public int getHostCommandCounter();

	public void setHostCommandCounter(int hostCommandCounter);

	/**
	 * HostMode is also passed to authenticate. This pair exposes the mode currently stored by the
	 * implementation.
	 */
	public SamManagerBase.HostMode getHostMode();

	public void setHostMode(SamManagerBase.HostMode hostMode);

	/**
	 * Lets callers branch on the SAM generation. SamManagerAv2 always returns AV2.
	 */
	public SamManagerBase.SamVersionEnum getSamVersion();

	/**
	 * Unlike the change counter, reading or setting the command counter can fail with
	 * SamException.
	 */
	public short getCommandCounter()
			throws SamException;

	public void setCommandCounter(short commandCounter)
			throws SamException;

	/**
	 * The change counter is a short, and its accessors declare no checked exceptions.
	 */
	public short getChangeCounter();

	public void setChangeCounter(short changeCounter);

    /********************************************************
     * AUTHENTICATION                                       *
     ********************************************************/

	/**
	 * Authenticates against the SAM.
     *
	 * @param encryptionProtocol
	 * @param activationKey
	 * @param activationKeyVersion
	 * @param desiredKeyEntryNumber
     * @param hostMode
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public void authenticate(SamManagerBase.EncryptionProtocol encryptionProtocol, byte[] activationKey,
							 byte activationKeyVersion, byte desiredKeyEntryNumber,
							 SamManagerBase.HostMode hostMode)
			throws SamException, NfcReaderCommunicationException;

    /**
     * Kill current SAM authentication.
     *
     * @param piccOnly
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public void killAuthentication( boolean piccOnly )
            throws SamException, NfcReaderCommunicationException;

    /**
     * Get firmware version of SAM.
     *
     * @return SAM version
     * @throws SamException
     */
    public byte[] getVersion()
            throws SamException, NfcReaderCommunicationException;

	/**
	 * Get random number from SAM.
	 *
	 * @param length
	 * @return
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public byte[] getRandomNumber(byte length)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * Unlock the SAM.
	 *
	 * @param unlockKey
	 * @param unlockKeyVersion
	 * @param recipe
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public void unlock(byte[] unlockKey, byte unlockKeyVersion, byte recipe)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * Lock the SAM.
	 *
	 * @param lockKey
	 * @param lockKeyVersion
	 * @param recipe
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public void lock(byte[] lockKey, byte lockKeyVersion, byte recipe)
			throws SamException, NfcReaderCommunicationException;

    /**
     * Change the SAM master key.
     *
     * @param masterKeyData
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public void changeMasterKeyTdea2Aes(KeyEntry masterKeyData)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Activate the specific SAM for normal operation.
     *
     * @param key
     * @param maxChainBlocks
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public void activate(byte[] key, byte[] maxChainBlocks)
            throws SamException, NfcReaderCommunicationException;

    /********************************************************
     * KEY ENTRIES                                          *
     ********************************************************/

    /**
     * Change a key entry.
     *
     * @param newKeyEntry
     */
    public void changeKeyEntry( KeyEntry newKeyEntry )
            throws SamException, NfcReaderCommunicationException;

    /**
     * Get an entry from the SAM user key store.
     *
     * @param keyEntryNumber
     */
    public KeyEntry getKeyEntry( byte keyEntryNumber )
            throws SamException, NfcReaderCommunicationException;

    /**
     * Change a key usage counter (KUC) entry.
     *
     * @param kucEntry
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public void changeKucEntry(KucEntry kucEntry)
            throws SamException, NfcReaderCommunicationException;

	/**
	 * Get an entry from the SAM user KUC store.
     *
	 * @param keyUsageCounterNumber
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public KucEntry getKucEntry(SamKeyUsageCounterLocation keyUsageCounterNumber)
			throws SamException, NfcReaderCommunicationException;

    /**
     * Disable a key entry.
     *
     * @param keyEntryNumber
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public void disableKeyEntry(byte keyEntryNumber)
            throws SamException, NfcReaderCommunicationException;

    /********************************************************
     * Cryptographic data api                               *
     ********************************************************/

	/**
	 * Activates the communication with the SAM in offline mode.
     *
	 * @param keyEntryNumber
	 * @param keyEntryVersion
	 * @param data
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public void activateOffline(byte keyEntryNumber, byte keyEntryVersion, byte[] data)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * SAM command, offline decrypt
     *
	 * @param data
	 * @param finishDecryptOffline
	 * @return 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public byte[] decryptOffline(byte[] data, boolean finishDecryptOffline)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * SAM command, offline encrypt
     *
	 * @param data
	 * @param finishEncryptOffline
	 * @return 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public byte[] encryptOffline(byte[] data, boolean finishEncryptOffline)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * SAM command, change key entry offline
     *
	 * @param keyEntryNumber
	 * @param keyPartOne
	 * @param keyPartTwo
	 * @param captureKeyType
	 * @param deleteKey
	 * @param disableKey
	 * @param enableKey
	 * @param keyData
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public void changeKeyEntryOffline(byte keyEntryNumber, boolean keyPartOne, boolean keyPartTwo,
									  boolean captureKeyType, boolean deleteKey, boolean disableKey,
									  boolean enableKey, byte[] keyData)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * SAM command, change key entry offline - combine parts 1 and 2
     *
	 * @param signature
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public void changeKeyEntryOffline(byte[] signature)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * SAM command, verify mac
     *
	 * @param lastFrameEnabled
	 * @param mfpTruncationEnabled
	 * @param macSize
	 * @param data
	 * @param mac
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public void verifyMac(boolean lastFrameEnabled, boolean mfpTruncationEnabled, byte macSize,
						  byte[] data, byte[] mac)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * SAM command, generate mac
     *
	 * @param lastFrameEnabled
	 * @param mfpTruncationEnabled
	 * @param macSize
	 * @param data
     * @return 
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public byte[] generateMac(boolean lastFrameEnabled, boolean mfpTruncationEnabled, byte macSize, byte[] data)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * SAM command, derive encryption/CMAC key
     *
	 * @param keyEntryNumber
	 * @param keyVersion
	 * @param ramKeyEntryNumber
	 * @param diversificationData
	 * @throws SamException
	 * @throws NfcReaderCommunicationException
	 */
	public void deriveKey(byte keyEntryNumber, byte keyVersion, KeyManagerBase.RamKeyEntryNumber ramKeyEntryNumber,
						  byte[] diversificationData)
			throws SamException, NfcReaderCommunicationException;

    /**
     * @param blockNumber
     * @return 
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] commitReaderIdPart1( byte[] blockNumber )
            throws SamException, NfcReaderCommunicationException;

    /**
     * @param piccResponse
     * @return 
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] commitReaderIdPart2( byte[] piccResponse )
            throws SamException, NfcReaderCommunicationException;

    /********************************************************
     * DesFire APIs                                         *
     ********************************************************/

    /**
     * Apply host secure messaging
     */
    public ApduCommand applyHostSecureMessaging( ApduCommand apduCommand,SamManagerBase.HostSecureMessagingProperties properties)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Remove host secure messaging
     */
    public ApduResponse removeHostSecureMessaging(ApduResponse apduResponse,SamManagerBase.HostSecureMessagingProperties properties)
           throws SamException, NfcReaderCommunicationException;

    /**
     * Authenticate DesFire PICC card
     */
    public byte[] authenticateDesFirePicc(boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge,
                                          byte[] diversificationInput, boolean authenticateFirst) throws SamException, NfcReaderCommunicationException;

    /**
     * Authenticate DesFire PICC card, second part
     */
    public byte[] authenticateDesFirePiccPart2(boolean ev2Enabled, byte[] chanllenge)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Change DesFire PICC key
     */
    public byte[] changeDesFirePiccKey(byte oldPiccKeyNumberOnSam, byte oldPiccKeyVersionOnSam, byte newPiccKeyNumberOnSam,
                                       byte newPiccKeyVersionOnSam, byte keyNumberOnPicc, Byte keySetNumber, boolean av2DiversificationMethodEnabled,
                                       boolean oneRoundEncryptionOldKeyEnabled, boolean oneRoundEncryptionNewKeyEnabled, boolean diversificationCurrentKeyEnabled, boolean diversificationNewKeyEnabled,
                                       boolean includeKeyTypeEnabled, boolean piccTargetEqualPiccAuthenticated, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException;

    /**
     * Apply secure messaging
     */
    public byte[] applySecureMessaging(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte offset,
                                       byte counterIncrement, byte[] data) throws SamException, NfcReaderCommunicationException;

    /**
     * Remove secure messaging
     */
    public byte[] removeSecureMessaging(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode,byte[] data)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Create Transaction MAC file
     */
    public byte[] createTransactionMacFile(byte keyNumberOnSam, byte keyVersionOnSam,
                                           byte fileNumber, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM fileOptions,
                                           byte[] accessRights, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException;

    /********************************************************
     * MFPlus APIs                                          *
     ********************************************************/

    /**
     * Authenticate MFPlus PICC, part 1
     */
    public byte[] authenticateMfPlusPiccPart1(byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge,
                                              byte[] diversificationInput, boolean authenticateFirst, MfPlusPiccAuthentication.SecureLevel secureLevel)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Authenticate MFPlus PICC, part 2
     */
    public byte[] authenticateMfPlusPiccPart2(byte[] piccResponse)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Change MFPlus PICC key, part 1
     */
    public byte[] changeMfPlusPiccKeyPart1(byte[] keyNumberOnPicc, byte keyNumberOnSam, byte keyVersionOnSam, byte[] diversification,
                                           boolean macOnResponseEnabled) throws SamException, NfcReaderCommunicationException;

    /**
     * Change MFPlus PICC key, part 2
     */
    public byte[] changeMfPlusPiccKeyPart2(byte[] responseChallenge)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Combined read
     */
    public byte[] combinedRead(MfPlusPiccDataManager.CombinedReadType combinedReadType, boolean lastFrameEnabled, byte[] data)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Combined write
     */
    public byte[] combinedWrite(MfPlusPiccDataManager.CombinedWriteType combinedWriteType, boolean skipPlainDataInResponseEnabled, byte[] data)
            throws SamException, NfcReaderCommunicationException;

    /********************************************************
     * Ultralight APIs                                      *
     ********************************************************/

	public byte[] authenticateUltralightPicc(boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge,
											 byte[] diversificationInput, boolean authenticateFirst)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * Second step of authenticateUltralightPicc. SamManagerAv2 routes it to the DesFire second
	 * step with EV2 off.
	 */
	public byte[] authenticateUltralightPiccPart2(byte[] chanllenge)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * Takes host secure messaging properties together with the command. transmitData takes the
	 * command alone.
	 */
	public ApduResponse transmit(ApduCommand command, SamManagerBase.HostSecureMessagingProperties secureMessagingProperties)
			throws SamException, NfcReaderCommunicationException;

	public ApduResponse transmitData(ApduCommand command)
			throws SamException, NfcReaderCommunicationException;

	/**
	 * Lowest level: raw bytes in and out. Only NfcReaderCommunicationException is declared, so no
	 * status word is turned into a SamException at this level.
	 */
	public byte[] sendAndReceive(byte[] command)
			throws NfcReaderCommunicationException;

	/**
	 * Gets SAM version info APDU command.
	 *
	 * @return
	 * @throws SamException
	 */
	static byte[] getVersionCommand()
			throws SamException
	{
		// A static interface method is not inherited by implementations, so it is called as
		// SamManager.getVersionCommand().
		return GenericCommands.getVersionApduCommand();
	}
}
