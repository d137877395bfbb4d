/*
 * The callback contract the EgameFee stub reports to; the stub never calls egameFeeFailed.
 */
package cn.egame.terminal.egameforonlinegame;

/**
 * Stand-in for the Egame billing SDK's listener (billing service: not rebuilt).
 */
public interface EgameFeeResultListener {
	void egameFeeCancel();

	void egameFeeFailed(int status);

	void egameFeeSucceed(String message, int cost, String service);
}
