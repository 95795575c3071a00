/*
 * Specializes the SAM manager for AV2 by wiring AV2 helpers to itself and routing interface calls
 * to them. The constructor installs a KeyManagerAv2 and builds one SecureMessaging and one
 * DesFirePiccAuthentication, each given this instance, and those helpers are reused on every call.
 * Key entry changes are dispatched on key type. The reader-ID commit operations throw
 * UnsupportedOperationException, and Ultralight part 2 reuses the DesFire path.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.authentication.LockUnlock;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.KeyManagerAv2;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.DesFirePiccAuthentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;

public abstract class SamManagerAv2 extends SamManagerBase {

	private final SecureMessaging secureMessaging;
	private final DesFirePiccAuthentication authentication;

	/**
	 * The superclass is constructed first, and key management is installed before the two helpers
	 * are built. Every helper holds a reference to this same manager.
	 */
	public SamManagerAv2(boolean cryptoEnabled, boolean cmacEnabled) {
		super(cryptoEnabled, cmacEnabled);
		setKeyManagement(new KeyManagerAv2(this));
		secureMessaging = new SecureMessaging(this);
		authentication = new DesFirePiccAuthentication(this);
	}

	@Override
	public SamVersionEnum getSamVersion() {
		return SamVersionEnum.AV2;
	}

	@Override
	public void activate(byte[] key, byte[] maxChainBlocks)
			throws SamException, NfcReaderCommunicationException {
		// A new LockUnlock is created on each call, so this class keeps no activation object
		// between calls.
		LockUnlock lockUnlock = new LockUnlock(this);
		lockUnlock.activate(key, maxChainBlocks);
	}

	@Override
	public byte[] authenticateDesFirePicc(boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst)
			throws SamException, NfcReaderCommunicationException {
		// The first argument is fixed to false on this AV2 path; all other arguments pass through
		// unchanged.
		return authentication.authenticatePicc(false, ev2Enabled, keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst);
	}

	@Override
	public byte[] authenticateDesFirePiccPart2(boolean ev2Enabled, byte[] chanllenge)
			throws SamException, NfcReaderCommunicationException {
		return authentication.authenticatePiccPart2(ev2Enabled, chanllenge);
	}

	@Override
	public void changeKeyEntry(KeyEntry newKeyEntry)
			throws SamException, NfcReaderCommunicationException {

		// Host, offline-change, offline-crypto and PICC keys go to the AV2 key manager. Offline
		// perso and upload keys throw SamException, whose status is FF FF because no status word
		// is given. A null key type throws NullPointerException at the switch.
		switch (newKeyEntry.getKeyType()) {
			case HOSTKEY:
				this.getKeyManagement().changeHostKeyEntry(newKeyEntry);
				break;

			case OFFLINECHANGEKEY:
				this.getKeyManagement().changeOfflineChangeKeyEntry(newKeyEntry);
				break;

			case OFFLINECRYPTOKEY:
				this.getKeyManagement().changeOfflineCryptoKeyEntry(newKeyEntry);
				break;

			case OFFLINEPERSOKEY:
				throw new SamException("This functionality is not supported in SMA AV2 cards.");

			case OFFLINEUPLOADKEY:
				throw new SamException("This functionality is not supported in SAM AV2 cards.");

			case PICCKEY:
				this.getKeyManagement().changePiccKeyEntry(newKeyEntry);
				break;

			default:
				// Reached by any key type not listed above.
				throw new SamException("Wrong encription argument.");

		}
	}

	@Override
	public byte[] applySecureMessaging(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data)
			throws SamException, NfcReaderCommunicationException {
		return secureMessaging.applySecureMessagingAv2(ev2Enabled, communicationMode, offset, counterIncrement, data);
	}

	@Override
	public byte[] removeSecureMessaging(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte[] data)
			throws SamException, NfcReaderCommunicationException {
		return secureMessaging.removeSecureMessagingAv2(ev2Enabled, communicationMode, data);
	}

	@Override
	public byte[] commitReaderIdPart1(byte[] blockNumber) throws SamException, NfcReaderCommunicationException {
		// This exception is unchecked, so callers that catch only SamException or
		// NfcReaderCommunicationException will not handle it.
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public byte[] commitReaderIdPart2(byte[] piccResponse) throws SamException, NfcReaderCommunicationException {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public byte[] authenticateUltralightPiccPart2(byte[] chanllenge) throws SamException, NfcReaderCommunicationException {
		// Ultralight part 2 is the DesFire part 2 exchange with the EV2 flag set to false.
		return authenticateDesFirePiccPart2(false, chanllenge);
	}
}
