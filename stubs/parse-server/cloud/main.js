// Stand-in for the game server's cloud code, which is not in the project: the functions and
// GameRound triggers the app calls, written from the app's callers. Friends and question facts come
// from the stand-in Facebook graph (stubs/facebook-graph.json). There is no push service: each push
// is kept as a PushRecord object.
const graph = require('../../facebook-graph.json');
const M = { useMasterKey: true };

const account = id => graph.accounts.find(a => a.id === String(id));
const friendEntry = a => ({ id: a.id, name: a.name, first_name: a.first_name, last_name: a.last_name });
const me = request => (request.user ? request.user.id : request.params.userId);
const nameOf = request => (request.user && request.user.get('name')) || 'Your friend';
const getUser = id => new Parse.Query(Parse.User).get(id, M);
const getGame = id => new Parse.Query('Game').get(id, M);

function aclFor(...ids) {
	const acl = new Parse.ACL();
	ids.forEach(id => {
		acl.setReadAccess(id, true);
		acl.setWriteAccess(id, true);
	});
	return acl;
}

async function friendsOf(userId) {
	const a = account((await getUser(userId)).get('fbId'));
	return a ? a.friends.map(account).filter(Boolean) : [];
}

// A push the game would send, kept with the payload NotificationController reads from com.parse.Data.
async function push(receiverUserId, type, gameId, title) {
	const acl = new Parse.ACL();
	acl.setPublicReadAccess(true);
	const data = JSON.stringify({ metadata: { type, title, metadata: gameId } });
	const record = new Parse.Object('PushRecord', { receiverUserId, type, gameId, data });
	record.setACL(acl);
	await record.save(null, M);
}

// Runs the work of one game one at a time, so two round saves cannot end a game twice.
const queues = {};
function serial(key, work) {
	const run = (queues[key] || Promise.resolve()).then(work);
	queues[key] = run.catch(() => {});
	return run;
}

// New users: the counts the app reads, and the Facebook record when the client has not set it yet.
Parse.Cloud.beforeSave(Parse.User, request => {
	const user = request.object;
	if (request.original) {
		return;
	}
	if (user.get('sumCoins') === undefined) {
		user.set('sumCoins', 0);
	}
	if (user.get('bombCount') === undefined) {
		user.set('bombCount', 3);
	}
	const authData = user.get('authData');
	const a = authData && authData.facebook && account(authData.facebook.id);
	if (a && !user.get('fbId')) {
		user.set({ fbId: a.id, name: a.name, gender: a.gender });
	}
});

Parse.Cloud.define('getFriends', async request => (await friendsOf(request.params.userId || me(request))).map(friendEntry));

Parse.Cloud.define('mutualFriends', async request => {
	const [userId, otherId] = request.params.userIds;
	const others = (await friendsOf(otherId)).map(a => a.id);
	return (await friendsOf(userId)).filter(a => others.includes(a.id)).map(friendEntry);
});

// The question facts of an account, per game_type: [key, round fields].
const FACTS = {
	likes: a => (a.likes || []).map(l => [l.id, { page_id: l.id, name: l.name }]),
	hometown: a => (a.hometown ? [[a.hometown, { name: a.hometown }]] : []),
	works: a => (a.work || []).map(w => [w, { employer: { name: w } }]),
	educations: a => (a.education || []).map(s => [s, { school: { name: s } }]),
	birthday: a => (a.birthday ? [[a.birthday, { date: a.birthday }]] : [])
};

// Up to 6 rounds, one type after the other; each asks for the 1 to 3 pool friends sharing a fact.
function buildRounds(pool) {
	const perType = Object.keys(FACTS).map(type => {
		const byKey = new Map();
		for (const a of pool) {
			for (const [key, fields] of FACTS[type](a)) {
				if (!byKey.has(key)) {
					byKey.set(key, Object.assign({ game_type: type, fbUserIds: [] }, fields));
				}
				const round = byKey.get(key);
				if (!round.fbUserIds.includes(a.id)) {
					round.fbUserIds.push(a.id);
				}
			}
		}
		const rounds = [...byKey.values()].filter(r => r.fbUserIds.length <= 3);
		return rounds.sort((x, y) => y.fbUserIds.length - x.fbUserIds.length);
	});
	const rounds = [];
	for (let i = 0; rounds.length < 6 && perType.some(list => list.length > i); i++) {
		for (const list of perType) {
			if (list[i] && rounds.length < 6) {
				rounds.push(Object.assign({ fbId: list[i].fbUserIds[0] }, list[i]));
			}
		}
	}
	return rounds;
}

Parse.Cloud.define('createGame', async request => {
	const { fbUserIds, userId, challengerId } = request.params;
	const pool = (fbUserIds || []).map(account);
	if (pool.length !== 4 || pool.includes(undefined)) {
		throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'fbUserIds must be 4 accounts of the graph');
	}
	const rounds = buildRounds(pool);
	const user = Parse.User.createWithoutData(userId);
	const game = new Parse.Object('Game');
	game.setACL(aclFor(userId, challengerId));
	await game.save({
		user, challenger: Parse.User.createWithoutData(challengerId), userTurn: user, userId, challengerId,
		isGameOver: false, lastUpdated: new Date(), fbFriendPool: pool.map(friendEntry),
		selectedLikes: JSON.stringify(rounds), maxRounds: rounds.length
	}, M);
	// Read back as the caller, so the three users come embedded as full objects.
	const options = request.user ? { sessionToken: request.user.getSessionToken() } : M;
	return { game: await new Parse.Query('Game').include(['user', 'challenger', 'userTurn']).get(game.id, options) };
});

Parse.Cloud.define('resignGame', async request => {
	const game = await getGame(request.params.gameId);
	const winner = me(request) === game.get('userId') ? game.get('challengerId') : game.get('userId');
	await game.save({ isGameOver: true, lastUpdated: new Date(), winnerUserId: winner }, M);
	await push(winner, 'gameOver', game.id, nameOf(request) + ' resigned. You win!');
	return game;
});

Parse.Cloud.define('updateWinner', async request => {
	const game = await getGame(request.params.gameId);
	return game.save({ winnerUserId: request.params.winnerUserId }, M);
});

Parse.Cloud.define('nudgePlayer', async request => {
	const p = request.params;
	await push(p.receiverUserId, 'nudge', p.gameId, nameOf(request) + ' nudged you. Your turn!');
	return true;
});

const messagesOf = gameId => new Parse.Query('Message').equalTo('gameId', gameId).ascending('createdAt').limit(1000).find(M);
const plain = m => ({ message: m.get('message'), userId: m.get('userId'), time: m.get('time'), unread: m.get('unread') });

Parse.Cloud.define('composeMessage', async request => {
	const p = request.params;
	const game = await getGame(p.gameId);
	const ended = game.get('lastUpdated');
	if (game.get('isGameOver') && ended && Date.now() - ended.getTime() > 2 * 60 * 60 * 1000) {
		throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Game ended more than 2 hours');
	}
	const m = [].concat(typeof p.message === 'string' ? JSON.parse(p.message) : p.message)[0];
	const message = new Parse.Object('Message', { gameId: p.gameId, message: m.message, userId: m.userId || me(request), time: m.time, unread: 1 });
	message.setACL(new Parse.ACL());
	await message.save(null, M);
	await push(p.receiverUserId, 'message', p.gameId, p.senderName + ': ' + m.message);
	return message;
});

Parse.Cloud.define('getGameMessages', async request => {
	const messages = await messagesOf(request.params.gameId);
	if (request.params.setRead) {
		const read = messages.filter(m => m.get('userId') !== me(request) && m.get('unread') !== 0);
		read.forEach(m => m.set('unread', 0));
		await Parse.Object.saveAll(read, M);
	}
	return messages.map(plain);
});

Parse.Cloud.define('getUnreadMessagesCount', request =>
	Promise.all([].concat(request.params.gameIds).map(async gameId => ({ gameId, message: (await messagesOf(gameId)).map(plain) }))));

Parse.Cloud.define('saveTransaction', async request => {
	const p = request.params;
	const user = await getUser(me(request));
	if (!p.isInAppPurchase) {
		if ((user.get('sumCoins') || 0) < p.totalAmount) {
			throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Not enough coins');
		}
		user.increment('sumCoins', -p.totalAmount);
		await user.save(null, M);
	}
	const transaction = new Parse.Object('Transaction', {
		userId: user.id, platform: p.platform, storeItemId: p.storeItemId, isEarn: !!p.isEarn,
		isInAppPurchase: !!p.isInAppPurchase, quantity: p.quantity, totalAmount: p.totalAmount
	});
	if (p.receipt !== undefined) {
		transaction.set('receipt', typeof p.receipt === 'string' ? p.receipt : JSON.stringify(p.receipt));
	}
	transaction.setACL(aclFor(user.id));
	return transaction.save(null, M);
});

async function updateUser(request, change) {
	const user = await getUser(me(request));
	change(user, request.params);
	return user.save(null, M);
}

Parse.Cloud.define('earnGameCoins', request => updateUser(request, (u, p) => u.increment('sumCoins', p.coinValue)));
Parse.Cloud.define('updateGameBombs', request => updateUser(request, (u, p) => u.increment('bombCount', p.isUsed ? -p.quantity : p.quantity)));
Parse.Cloud.define('updateUserBackpack', request => updateUser(request, (u, p) => u.set('isAdFree', p.isAdFree !== false)));

Parse.Cloud.define('updateUserGameTypes', async request => {
	const userId = me(request);
	const gameType = request.params.gameType;
	const owned = await new Parse.Query('UserGameType').equalTo('userId', userId).equalTo('gameType', gameType).first(M);
	if (owned) {
		return owned;
	}
	const type = new Parse.Object('UserGameType', { userId, gameType, source: request.params.source });
	type.setACL(aclFor(userId));
	return type.save(null, M);
});

Parse.Cloud.define('getUserGameTypes', async request =>
	(await new Parse.Query('UserGameType').equalTo('userId', me(request)).find(M)).map(t => ({ gameType: t.get('gameType') })));

// A replayed round replaces the player's earlier row for that round.
Parse.Cloud.beforeSave('GameRound', async request => {
	const round = request.object;
	if (request.original) {
		return;
	}
	const old = await new Parse.Query('GameRound').equalTo('gameId', round.get('gameId'))
		.equalTo('userId', round.get('userId')).equalTo('roundNumber', round.get('roundNumber')).find(M);
	if (old.length) {
		await Parse.Object.destroyAll(old, M);
	}
});

// Once the creator has played every round the turn passes to the challenger; once both have, the
// game is over: winner, coins (100 a correct round, 100 more to the winner). Done before the save
// answers, since the client refreshes its coins right after.
Parse.Cloud.afterSave('GameRound', request => {
	const gameId = request.object.get('gameId');
	return serial(gameId, async () => {
		const game = await new Parse.Query('Game').include(['user', 'challenger']).get(gameId, M);
		if (game.get('isGameOver')) {
			return;
		}
		const rows = await new Parse.Query('GameRound').equalTo('gameId', gameId).limit(1000).find(M);
		const creator = game.get('userId');
		const challenger = game.get('challengerId');
		const played = id => rows.filter(r => r.get('userId') === id);
		const correct = id => played(id).filter(r => r.get('wasCorrect')).length;
		const max = game.get('maxRounds');
		if (played(creator).length < max) {
			return;
		}
		if (played(challenger).length < max) {
			if (game.get('userTurn').id === creator) {
				await game.save({ userTurn: game.get('challenger'), lastUpdated: new Date() }, M);
				await push(challenger, 'completeRound', gameId, game.get('user').get('name') + ' played the round. Your turn!');
			}
			return;
		}
		const score = { [creator]: correct(creator), [challenger]: correct(challenger) };
		const winner = score[creator] > score[challenger] ? creator : score[challenger] > score[creator] ? challenger : null;
		for (const id of [creator, challenger]) {
			const user = Parse.User.createWithoutData(id);
			user.increment('sumCoins', 100 * score[id] + (id === winner ? 100 : 0));
			await user.save(null, M);
		}
		game.set({ isGameOver: true, lastUpdated: new Date() });
		if (winner) {
			game.set('winnerUserId', winner);
		}
		await game.save(null, M);
		await push(creator, 'gameOver', gameId, game.get('challenger').get('name') + ' finished the game. See who won!');
	});
});
