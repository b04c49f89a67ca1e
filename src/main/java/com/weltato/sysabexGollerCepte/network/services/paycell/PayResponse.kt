/*
 * Has no fields; pay returns it wrapped in a BaseResponse.
 */
package com.weltato.sysabexGollerCepte.network.services.paycell

class PayResponse
