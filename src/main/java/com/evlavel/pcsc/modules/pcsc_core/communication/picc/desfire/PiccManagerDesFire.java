/*
 * Contract for driving a DesFire-type card through a reader. Methods that exchange data with the
 * card return an ApduResponse or nothing, and declare NfcReaderCommunicationException alongside
 * DesFireException. The many get...Command builders return byte arrays and declare only
 * DesFireException. Several authentication variants are offered; the Part1 and Following methods
 * each return an ApduResponse, so the caller carries data from one step to the next.
 * Implementations also hold the authentication mode, the authenticated flag and the card buffer
 * size, which callers read and change through the paired getters and setters.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.authentication.Authentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;

public interface PiccManagerDesFire {

  /**
   * Returns the whole response wrapper rather than bare UID bytes, so the caller extracts the UID
   * itself.
   */
  public ApduResponse getCurrentCardUid()
      throws DesFireException, NfcReaderCommunicationException;

  /**
   * Declares only DesFireException, so a checked reader-communication failure cannot come out of
   * the buffer-size getter or setter.
   */
  public int getCardBufferSize()
      throws DesFireException;

  public void setCardBufferSize(int size)
      throws DesFireException;  
  	

  /**
   * Unlike authenticateAes, this returns the card's reply to the caller.
   */
  public ApduResponse authenticateNative(KeyManagerProperties.KeyNumber keyNumber)
      throws DesFireException, NfcReaderCommunicationException;
  

  /**
   * Returns nothing, so the only sign of failure the caller sees is a thrown exception.
   */
  public void authenticateAes(KeyManagerProperties.KeyNumber keyNumber)
      throws DesFireException, NfcReaderCommunicationException;
  
  /**
   * pcdCap2 is a plain byte array whose length the signature does not fix; it is passed along with
   * the key number in this first step.
   */
  public ApduResponse authenticateEv2FirstPart1(KeyManagerProperties.KeyNumber keyNumber, byte[] pcdCap2)
	      throws DesFireException, NfcReaderCommunicationException;
  
  public ApduResponse authenticateEv1FirstPart1(KeyManagerProperties.KeyNumber keyNumber)
		  throws DesFireException, NfcReaderCommunicationException;
  
  /**
   * Takes caller-built cmdData, typically derived from the previous step's ApduResponse. It omits
   * the public modifier, but interface methods are public anyway.
   */
  ApduResponse authenticateEv2Following(byte[] cmdData) 
	      throws DesFireException, NfcReaderCommunicationException;

  public ApduResponse authenticateEv2NonFirstPart1(KeyManagerProperties.KeyNumber keyNumber)
		      throws DesFireException, NfcReaderCommunicationException;

  /**
   * The parameter is named commands, plural, but is a single byte array, just like
   * transmitNative's.
   */
  public ApduResponse transmit(byte[] commands)
      throws DesFireException, NfcReaderCommunicationException;
  public ApduResponse transmitNative(byte[] command)
      throws DesFireException, NfcReaderCommunicationException;
  

  /**
   * addPaddingToCmd and isChained are chosen by the caller for each call; no MAC is passed, unlike
   * the CMAC and full variants.
   */
  public ApduResponse transmitPlainSecureMessage(byte[] command, boolean addPaddingToCmd, boolean isChained)
		      throws DesFireException, NfcReaderCommunicationException;
  
  
  
  /**
   * The caller supplies the cmac bytes together with the command.
   */
  ApduResponse transmitCmacSecureMessage(byte[] command, byte[] cmac,
		      boolean addPaddingToCmd, boolean isChained)
  		      throws DesFireException, NfcReaderCommunicationException;
  
  /**
   * Same parameters as transmitCmacSecureMessage, so callers switch between modes by choosing
   * which method to call.
   */
  ApduResponse transmitFullSecureMessage(byte[] command, byte[] cmac,
				      boolean addPaddingToCmd, boolean isChained)
					      throws DesFireException, NfcReaderCommunicationException;


  /**
   * Takes a key number and returns the raw reply, leaving the version byte for the caller to read.
   */
  public ApduResponse getKeyVersion(KeyManagerProperties.KeyNumber keyNumber)
      throws DesFireException, NfcReaderCommunicationException;

  public ApduResponse getKeySettings()
      throws DesFireException, NfcReaderCommunicationException;

  /**
   * Returns nothing, so the caller receives no card reply and learns of failure only through an
   * exception.
   */
  public void changeKey(KeyManagerProperties.KeyNumber keyNumber, byte[] newKey)
      throws DesFireException, NfcReaderCommunicationException;
  
  /**
   * Like changeKey, but with an extra policy byte chosen by the caller.
   */
  public void changeKeyEv2(byte policy, KeyManagerProperties.KeyNumber keyNumber, byte[] newKey)
	      throws DesFireException, NfcReaderCommunicationException;

  /**
   * Sends directly with only two key-settings bytes, whereas getCreateApplicationCommand exposes
   * DF name, key-set and ISO file id fields.
   */
  public void createApplication(byte[] aid, byte keySettings1,
                                byte keySettings2)
      throws DesFireException, NfcReaderCommunicationException;

  /**
   * The key-set count and maximum key size are typed enums, while the DF-name counts and working
   * key sets are raw bytes. isoFileId and DfName are byte arrays whose lengths the signature
   * leaves open.
   */
  public byte[] getCreateApplicationCommand(byte[] aid, byte keySettings1,
                                            byte keySettings2,
                                            byte keySetNumberOfDfNameBytesFields,
                                            byte keySetNumberOfISODfNameBytes,
                                            KeyManagerProperties.NumberOfKeySets numberOfKeySets,
                                            KeyManagerProperties.KeySetMaxKeySize keySetMaxKeySize,
                                            byte requiredWorkingKeySets, byte[] isoFileId, byte[] DfName)
			throws DesFireException;

  public byte[] getDeleteApplicationCommand(byte[] aid)
      throws DesFireException;

  /**
   * Takes a key as well as the aid when building the select command.
   */
  public byte[] getSelectApplicationCommand(byte[] aid, byte[] key)
      throws DesFireException;

  /**
   * The key-set builders (initialize, finalize, roll and getChangeKeyEv2Command) are separate
   * builders that the caller sequences.
   */
  public byte[] getInitializeKeySetCommand(KeyManagerProperties.KeySet keySet, boolean isCardMaster,
                                           KeyManagerProperties.EncryptionType encryptionType)
      throws DesFireException;

  public byte[] getFinalizeKeySetCommand(KeyManagerProperties.KeySet keySet, boolean isCardMaster,
                                         byte keySetVersion)
      throws DesFireException;

  public byte[] getRollKeySetCommand(KeyManagerProperties.KeySet keySet)
      throws DesFireException;

  /**
   * keySetNumber is a raw byte while keyNumber is typed.
   */
  public byte[] getChangeKeyEv2Command(byte keySetNumber,
                                       KeyManagerProperties.KeyNumber keyNumber, byte[] dataToWrite)
      		throws DesFireException;

  public byte[] getApplicationIdsCommand()
      throws DesFireException;

  public byte[] getDfNamesCommand()
      throws DesFireException;

  /**
   * The isoFileId flag sits beside the desFireFileId bytes. Access rights come as four typed key
   * numbers, and fileSize is raw bytes whose length and byte order the signature does not fix.
   */
  public byte[] getCreateUnstructedFileCommand(boolean isoFileId,
                                               FileManagerProperties.FileNumber fileNumber,
                                               byte[] desFireFileId,
                                               boolean tempFile,
                                               boolean chainedWrite,
                                               PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicationSettingsByte,
                                               KeyManagerProperties.KeyNumber keyRead,
                                               KeyManagerProperties.KeyNumber keyWrite,
                                               KeyManagerProperties.KeyNumber keyRW,
                                               KeyManagerProperties.KeyNumber keyAdmin,
                                               byte[] fileSize)
      throws DesFireException;

  /**
   * Access rights arrive as raw bytes here, not as the four KeyNumber values used by the other
   * file builders.
   */
  public byte[] getCreateTransactionMacFileCommand(FileManagerProperties.FileNumber fileNumber,
                                                   PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicationSettingsByte,
                                                   byte[] accessRightsBytes)
      throws DesFireException;

  /**
   * fileNumber is a raw byte here and in the linear-record builder, whereas other builders take
   * FileManagerProperties.FileNumber.
   */
  public byte[] getCreateCyclicRecordFileCommand(byte fileNumber,
                                                 byte[] isoFileId,
                                                 boolean tempFile,
                                                 boolean chainedWrite,
                                                 PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM commSettings,
                                                 KeyManagerProperties.KeyNumber keyRead,
                                                 KeyManagerProperties.KeyNumber keyWrite,
                                                 KeyManagerProperties.KeyNumber keyRW,
                                                 KeyManagerProperties.KeyNumber keyAdmin,
                                                 byte[] recordSize,
                                                 byte[] maxNumberOfRecords)
      throws DesFireException;

  public byte[] getCreateLinearRecordFileCommand(byte fileNumber,
                                                 byte[] isoFileId,
                                                 boolean tempFile,
                                                 boolean chainedWrite,
                                                 PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM commSettings,
                                                 KeyManagerProperties.KeyNumber keyRead,
                                                 KeyManagerProperties.KeyNumber keyWrite,
                                                 KeyManagerProperties.KeyNumber keyRw,
                                                 KeyManagerProperties.KeyNumber keyAdmin,
                                                 byte[] recordSize,
                                                 byte[] maxNumberOfRecords)
      throws DesFireException;

  public byte[] getDeleteFileCommand(FileManagerProperties.FileNumber fileNumber, boolean isoMode)
      throws DesFireException;

  public byte[] getFileIdsCommand()
      throws DesFireException;

  public byte[] getIsoFileIdsCommand()
      throws DesFireException;

  /**
   * With readAll set, offset and lenght may be irrelevant to the built command; the signature
   * still requires both.
   */
  public byte[] getReadDataCommand(boolean isoMode, FileManagerProperties.FileNumber fileNumber, boolean readAll,
                                   byte[] offset, byte[] lenght)
      throws DesFireException;

  public byte[] getWriteDataCommand(boolean isoMode, FileManagerProperties.FileNumber fileNumber, boolean writeAll,
                                    byte[] offset, byte[] lenght, byte[] fileData)
      throws DesFireException;

  /**
   * The caller picks whether the commit command is built with a torn event.
   */
  public byte[] getCommitTransactionCommand(boolean withTornEvent)
      throws DesFireException;

  public byte[] getAbortTransactionCommand()
      throws DesFireException;

  public byte[] getCommitReaderIdCommand(byte[] readerId)
      throws DesFireException;

  /**
   * Record numbers and counts are raw byte arrays, so their encoding is up to the caller.
   */
  public byte[] getReadRecordsCommand(boolean ISOSelectFile, FileManagerProperties.FileNumber fileNumber,
                                      boolean readWholeFile, byte[] startingRecordNumber,
                                      byte[] numberOfRecords)
      throws DesFireException;

  public byte[] getWriteRecordCommand(boolean isOSelectFile, FileManagerProperties.FileNumber fileNumber,
                                      boolean isWriteAll, byte[] startOffset, byte[] lenght,
                                      byte[] data)
      throws DesFireException;

  /**
   * Takes both a record number and an offset within it, unlike getWriteRecordCommand, which takes
   * only a start offset.
   */
  public byte[] getUpdateRecordCommand(boolean isoSelected, FileManagerProperties.FileNumber fileNumber,
                                       boolean isWriteAll, byte[] recordNumber, byte[] offset,
                                       byte[] lenght, byte[] recordData)
      throws DesFireException;

  /**
   * Mode access declares DesFireException, whereas the authenticated-flag accessors below declare
   * nothing.
   */
  public Authentication.AuthMode getAuthenticationMode() throws DesFireException;

  public void setAuthenticationMode(Authentication.AuthMode authenticationMode) throws DesFireException;

  /**
   * The flag is separate from the authentication mode, so callers may need to update both to keep
   * them consistent.
   */
  public boolean isIsAuthenticated();

  public void setIsAuthenticated(boolean isAuthenticated);



  /**
   * byteStaticUidOrConfigurationCRC carries one of two kinds of data, depending on what the caller
   * passes in byteSetByte.
   */
  public byte[] getSetCardConfigurationSettingsCommand (byte byteSetByte, byte[] byteStaticUidOrConfigurationCRC)
  		throws DesFireException;




  byte[] getFormatCardCommand()
      throws DesFireException;

  public byte[] getFileSettingsCommand(FileManagerProperties.FileNumber fileNumber, boolean isoMode)
      throws DesFireException;

  /**
   * Uses SecureMessaging.CommunicationMode, a different type from the
   * PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM taken by the file-creation builders.
   */
  public byte[] getFileChangeSettingsCommand(FileManagerProperties.FileNumber fileNumber, boolean isoMode,
		                                     SecureMessaging.CommunicationMode fileCommunicationSettings, KeyManagerProperties.KeyNumber keyRead, KeyManagerProperties.KeyNumber keyWrite, KeyManagerProperties.KeyNumber keyReadWrite,
		                                     KeyManagerProperties.KeyNumber keyChange)
      throws DesFireException;

  /**
   * Returns raw bytes, not an ApduResponse, and declares only NfcReaderCommunicationException, so
   * it cannot throw the checked DesFireException.
   */
  byte[] sendAndReceive(byte[] command)
      throws NfcReaderCommunicationException;
}
