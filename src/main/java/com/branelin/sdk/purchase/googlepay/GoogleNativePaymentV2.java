/*
 * Runs one Google Play Billing purchase for the item in a BranelinPayInfo, driven by its host
 * activity. onActivityCreate opens a BillingClient. Once it is ready, queryPurchasesAsync looks
 * for an owned purchase that still needs delivery, sends it through validateGooglePayReceipt and
 * then handlePurchase to consume or acknowledge it, and otherwise moves on to
 * queryProductDetailsAsync. The product details fill in the store price and currency.
 * onPaymentParamsFetch then gets a payment id and payload from the server, and buyInventory
 * launches the billing flow, whose result comes back to purchasesUpdatedListener. Every outcome is
 * reported to the listener with a numeric code, and each ending path calls uiAction.exit().
 */
package com.branelin.sdk.purchase.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateGooglePayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GoogleNativePaymentV2 implements PaymentAction {
	private final String CLS = "GoogleNativePaymentV2 ";
	private BillingClient billingClient;
	private PaymentAction.PaymentUIAction uiAction;
	private BasePayManager.OnPayResultInternalListener listener;
	private Activity activity;
	private BranelinPayInfo info;
	private boolean isInApp;
	/**
	 * When true, a delivered pending purchase ends the flow instead of leading on to a new buy,
	 * and some failure reports are suppressed.
	 */
	private boolean isFromInit;
	/**
	 * Switches queryPurchasesAsync to looking only for purchases of GooglePayManager's item id.
	 */
	private boolean preRegister;
	/**
	 * Used only with preRegister: when false, a matching purchase is reported as code 3 without
	 * server validation.
	 */
	private boolean validate;
	/**
	 * Stays empty until the server parameters arrive, so reports made before onPaymentParamsFetch
	 * succeeds carry an empty id.
	 */
	private String mPaymentId = "";

	/**
	 * Only stores its arguments; nothing touches billing until onActivityCreate.
	 */
	GoogleNativePaymentV2(BranelinPayInfo info, boolean isInApp, PaymentAction.PaymentUIAction uIAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener, boolean preRegister, boolean validate) {
		this.info = info;
		this.isInApp = isInApp;
		this.isFromInit = isFromInit;
		this.uiAction = uIAction;
		this.listener = listener;
		this.preRegister = preRegister;
		this.validate = validate;
	}
	/**
	 * Defaults preRegister and validate to false.
	 */
	GoogleNativePaymentV2(BranelinPayInfo info, boolean isInApp, PaymentAction.PaymentUIAction uIAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
		this(info, isInApp, uIAction, isFromInit, listener, false, false);
	}

	@Override
	public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
		// The activity is kept because buyInventory and CharacterStartInfo need it later.
		this.activity = activity;
		startConnection(activity);
	}

	@Override
	public void onActivityResume(Activity activity) {

	}

	@Override
	public void onActivityDestroy(Activity activity) {
		if (billingClient != null)
			billingClient.endConnection();
		// Nulled so a destroyed client is not reused; startConnection builds a new one.
		billingClient = null;
	}

	@Override
	public void onPaymentParamsFetch() {
		// Reached only after the product details were found, so the price and currency sent here
		// are the store's values.
		new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
			@Override
			public void onSucceed(BranelinSDKPaymentParams branelinSDKPaymentParams) {
				// Stored before buying so the launch result and every later report carry this id.
				mPaymentId = branelinSDKPaymentParams.getPaymentId();
				LogUtil.d("purchase", "Pull the payment parameter successfully, initiate payment.");
				// The server's developer payload becomes the account id set on the billing flow.
				buyInventory(info, branelinSDKPaymentParams.getDeveloperPayload());
			}

			@Override
			public void onFail(BranelinSDKError error) {
				if (listener != null){
					listener.onFail(101, error, mPaymentId);
				}
				if (uiAction != null) uiAction.exit();
			}
		}, this.info.getSdkOrderId(), this.info.getPayLoad(), this.info.getPrice(), this.info.getCurrency(), this.info.getRegion());
	}

	PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
			// Only the first purchase in the list is checked. An OK result with an empty list, or
			// whose first purchase is not PURCHASED (for example PENDING), falls through to the
			// last branch and is reported as failure code 2.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0 && list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				// exit is true, so the UI closes once the purchase is consumed or acknowledged.
				// Code 110 is reported at once while validation is still running; 104 and 106
				// follow later.
				validateGooglePayReceipt(list.get(0), true, new JSONObject());
				if (listener != null) listener.onSuccess(110, mPaymentId);
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				if (listener != null)
					listener.onFail(105, BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").setDomainCode(billingResult.getResponseCode()).setDomainMessage(billingResult.getDebugMessage()).build(), mPaymentId);
				if (uiAction != null) uiAction.exit();
			} else {
				if (listener != null)
					listener.onFail(2, BranelinSDKError.newBuilder(billingResult.getResponseCode()).setClientMessage(billingResult.getDebugMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
				if (uiAction != null) uiAction.exit();
			}
		}
	};

	/**
	 * @param exit 校验成功后是否关闭支付页面
	 */
	private void validateGooglePayReceipt(final Purchase purchase, final boolean exit, JSONObject accountInfo) {
		LogUtil.d("purchase", CLS + "validateGooglePayReceipt purchase:" + purchase);
		// The server gets the purchase's original JSON and signature plus accountInfo. The
		// purchase is consumed or acknowledged only after the server accepts it, so a rejected one
		// stays owned and can be found again by queryPurchasesAsync.
		new CmdValidateGooglePayReceipt().validateGooglePayReceipt(new CmdValidateGooglePayReceipt.ValidateGooglePayReceiptListener() {
			@Override
			public void onSuccess() {
				// Code 104 is sent only when exit is set. On the restore path with exit false, the
				// first report is 106 from handlePurchase.
				if (listener != null && exit) listener.onSuccess(104, mPaymentId);
				handlePurchase(purchase, exit);
			}

			@Override
			public void onFail(BranelinSDKError error) {
				LogUtil.d("purchase", CLS + "validateGooglePayReceipt onFail:" + error);
				if (listener != null) listener.onFail(103, error, mPaymentId);
				if (uiAction != null) uiAction.exit();
			}
		}, purchase.getOriginalJson(), purchase.getSignature(), accountInfo);
	}

	/**
	 * Counts every attempt and is never reset, so a run allows at most four connections: the first
	 * plus three reconnects after disconnects on attempts 1 to 3.
	 */
	private int connectionTimes = 0;

	public void startConnection(final Activity activity) {
		connectionTimes++;
		// Each call builds a fresh client into the field. Pending purchases must be enabled for
		// one-time products and prepaid plans before build.
		billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build())
				.build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				LogUtil.e("purchase", CLS + "startConnection onBillingSetupFinished billingResult:" + billingResult);
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					// A successful setup always checks owned purchases before any new buy.
					queryPurchasesAsync();
				} else {
					if (listener != null) {
						listener.onFail(100, BranelinSDKError.newBuilder(10035).setClientMessage("googlePaySetUpFail").setErrorDomain("SDKErrorDomainSDKServer").setDomainMessage(billingResult.getDebugMessage()).setDomainCode(billingResult.getResponseCode()).build(), mPaymentId);
					}
					if (uiAction != null) uiAction.exit();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				LogUtil.e("purchase", CLS + "onBillingServiceDisconnected");
				if (connectionTimes <= 3) {
					startConnection(activity);
				} else {
					if (listener != null)
						listener.onFail(100, BranelinSDKError.newBuilder(10035).setClientMessage("googlePaySetUpFail").setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
					if (uiAction != null) uiAction.exit();
				}
			}
		});
	}

	public void queryPurchasesAsync() {
		LogUtil.i("purchase", CLS + "queryPurchasesAsync productType is isInApp:" + this.isInApp);
		// The product type follows isInApp, so only purchases of that one type are examined.
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(isInApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				LogUtil.e("purchase", CLS + "queryPurchasesAsync onQueryPurchasesResponse billingResult:" + billingResult);
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Purchase purchasee = null;
					JSONObject accountInfo = new JSONObject();
					if (list != null && list.size() > 0) {
						// The loop picks at most one purchase; each path either skips with
						// continue or ends the search with break.
						for (Purchase purchase : list) {
							List<String> productIds = purchase.getProducts();
							if (preRegister) {
								// 针对渠道预注册发货，itemID 为注册传入的 itemID。
								if (!productIds.contains(GooglePayManager.getInstance().getItemId())) continue;
								// 缓存订单信息，用于后续补单
								GooglePayManager.getInstance().setProductInfo(purchase.getOriginalJson());
								// Without validation, the match is reported as code 3. purchasee
								// stays null, so the code below still goes on to product details
								// or exits.
								if (!validate) {
									if (listener != null)
										listener.onSuccess(3, mPaymentId);
									break;
								}
								// 角色信息校验
								CharacterStartInfo characterStartInfo = new CharacterStartInfo(activity);
								// With no stored character history, the search ends with nothing
								// to deliver.
								if (!characterStartInfo.hasHistoryCharacterInfo()) break;
								try {
									accountInfo.put("character_name", characterStartInfo.getCharacterName());
									accountInfo.put("character_id", characterStartInfo.getCharacterId());
									accountInfo.put("level", characterStartInfo.getCharacterLevel());
									accountInfo.put("server_name", characterStartInfo.getServerName());
									accountInfo.put("server_id", characterStartInfo.getServerId());
									// The character data plus online time and login count go to
									// the server as accountInfo with the receipt.
									accountInfo.put("duration", JMData.getOnlineTime());
									accountInfo.put("days", PreferencesUtil.getInt(GlobalContextHolder.get(), "user_total_login_count", 0));
								} catch (Exception e) {
									// A failed put ends the search the same way as missing
									// history.
									break;
								}
							}
							// 针对未消耗订单补单
							else if (productIds.contains(GooglePayManager.getInstance().getItemId()) || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) continue;
							purchasee = purchase;
							break;
						}
					}
					if (purchasee == null) {
						if (!isFromInit) {
							// 拉起商品信息
							queryProductDetailsAsync();
						} else {
							// Started from init with nothing to deliver: the flow simply closes.
							if (uiAction != null) uiAction.exit();
						}
					} else {
						// exit equals isFromInit. From init, the flow closes after delivery;
						// otherwise handlePurchase goes on to buy the requested item.
						validateGooglePayReceipt(purchasee, isFromInit, accountInfo);
					}
				} else {
					if (listener != null) {
						// A failed purchase query is reported as code 208 with SDK error 10034.
						listener.onFail(208, BranelinSDKError.newBuilder(10034).setClientMessage("getGoogleInventoryInfoError").setErrorDomain("SDKErrorDomainSDKServer").setDomainMessage(billingResult.getDebugMessage()).setDomainCode(billingResult.getResponseCode()).build(), mPaymentId);
					}
					if (uiAction != null) uiAction.exit();
				}
			}
		});
	}

	public void handlePurchase(final Purchase purchase, final boolean exit) {
		LogUtil.i("purchase", CLS + "handlePurchase purchase:" + purchase);
		// In-app items are consumed so they can be bought again; subscriptions are only
		// acknowledged.
		if (isInApp) {
			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
			// This local listener shadows the field, which is why the field is reached through
			// GoogleNativePaymentV2.this below.
			ConsumeResponseListener listener = new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
					LogUtil.e("purchase", CLS + "consumeAsync onConsumeResponse billingResult:" + billingResult + " purchaseToken:" + purchaseToken);
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						if (GoogleNativePaymentV2.this.listener != null)
							GoogleNativePaymentV2.this.listener.onSuccess(106, mPaymentId);
						if (!exit) {
							// exit false means a pending purchase was cleared first, so the flow
							// continues to the new purchase.
							queryProductDetailsAsync();
						} else if (uiAction != null) {
							uiAction.exit();
						}
					} else {
						// Failures are not reported when the flow started from init, but the UI
						// still closes.
						if (GoogleNativePaymentV2.this.listener != null && !isFromInit)
							GoogleNativePaymentV2.this.listener.onFail(1, BranelinSDKError.newBuilder(billingResult.getResponseCode()).setClientMessage(billingResult.getDebugMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
						if (uiAction != null) uiAction.exit();
					}
				}
			};
			billingClient.consumeAsync(consumeParams, listener);
		} else {
			// Only a purchased, unacknowledged subscription needs acknowledging.
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						LogUtil.e("purchase", CLS + "acknowledgePurchase onAcknowledgePurchaseResponse billingResult:" + billingResult + " purchase:" + purchase);
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (listener != null) listener.onSuccess(106, mPaymentId);
							if (!exit) {
								queryProductDetailsAsync();
							} else if (uiAction != null) {
								uiAction.exit();
							}
						} else {
							if (listener != null && !isFromInit)
								listener.onFail(1, BranelinSDKError.newBuilder(billingResult.getResponseCode()).setClientMessage(billingResult.getDebugMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
							if (uiAction != null) uiAction.exit();
						}
					}
				});
			} else {
				// Already acknowledged or not purchased is treated as success 106 unless started
				// from init.
				if (listener != null && !isFromInit) listener.onSuccess(106, mPaymentId);
				if (uiAction != null) uiAction.exit();
			}
		}
	}

	// 获取商品信息
	List<ProductDetails> productDetails = new ArrayList();

	public void queryProductDetailsAsync() {
		if (info != null) {
			// Asks for the single product with info's item id, typed by isInApp.
			QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(Arrays.asList(
						QueryProductDetailsParams.Product.newBuilder().setProductId(info.getItemId())
						.setProductType(isInApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS).build()))
						.build();
			billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						productDetails = queryProductDetailsResult.getProductDetailsList();
						for (ProductDetails productDetailsInner : productDetails) {
							if (info.getItemId().equals(productDetailsInner.getProductId())) {
								if (productDetailsInner.getOneTimePurchaseOfferDetails() != null) {
									// Micros are divided by one million and rounded half-up to two
									// places. For example, 1990000 gives "1.99". Subscriptions
									// have no one-time offer, so their price and currency stay as
									// given in info.
									info.setPrice(BigDecimal.valueOf(productDetailsInner.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f).setScale(2, RoundingMode.HALF_UP).toString());
									info.setCurrency(productDetailsInner.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
								}
								// The return keeps the failure report below for an error or for no
								// matching product.
								onPaymentParamsFetch();
								return;
							}
						}
					}
					if (listener != null) {
						// Reported with an empty payment id instead of mPaymentId.
						listener.onFail(207, BranelinSDKError.newBuilder(10034).setClientMessage("getGoogleInventoryInfoError").setErrorDomain("SDKErrorDomainSDKServer").setDomainMessage(billingResult.getDebugMessage()).setDomainCode(billingResult.getResponseCode()).build(), "");
					}
					if (uiAction != null) {
						uiAction.exit();
					}
				}
			});
		} else {
			if (listener != null)
				listener.onFail(207, BranelinSDKError.newBuilder(10034).setClientMessage("getGoogleInventoryInfoError").setErrorDomain("SDKErrorDomainSDKClient").build(), "");
			if (uiAction != null) uiAction.exit();
		}
	}

	/**
	 * Launches a flow for each stored detail whose id matches info's item.
	 */
	private void buyInventory(BranelinPayInfo info, String obfuscatedAccountId) {
		for (ProductDetails productDetails : productDetails) {
			if (info.getItemId().equals(productDetails.getProductId())) {
				List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
				if (isInApp) {
					params = Arrays.asList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
				} else {
					// A subscription is bought with the token of its first offer.
					params = Arrays.asList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken()).build());
				}
				// The offer is marked as personalized.
				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(params).setIsOfferPersonalized(true).setObfuscatedAccountId(obfuscatedAccountId).build();
				// The launch is posted to the main thread, because this method runs from a server
				// callback.
				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						billingClient.launchBillingFlow(activity, billingFlowParams);
					}
				});
			}
		}
	}

	@Override
	public void onActivityPause(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}
}
